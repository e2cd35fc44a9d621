/*
 * Starts the back-end server process. It reads ROOT_DIR first, then loads server parameters from
 * file and lets command-line options override them. It then runs the license check, can create the
 * relational schema, and normalises the webserver.rootdir property. Next it picks a failover role:
 * a primary records itself in the database and starts every process, while a standby registers
 * with the primary, may start a hot-standby subset, and starts the rest only after doFailOver
 * succeeds and it becomes primary. The static fields proto, be_port, failOver and processes_small
 * are shared with the helpers, so main must set them before startNMSProcesses or
 * startHotStandbyProcesses run.
 */
package com.adventnet.nms.startnms;

import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.admin.BEFailOverManager;
import com.adventnet.nms.admin.BEServerData;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.admin.StandbyShutDownHook;
import com.adventnet.nms.commonbe.GenericBEAPIImpl;
import com.adventnet.nms.commonbe.NotificationBEServer;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.FrameworkAPI;
import com.adventnet.nms.util.InternalUtil;
import com.adventnet.nms.util.LogSessionBE;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureServerUtilsBE;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunCmd;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.tools.prevalent.Wield;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Remote;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import jdbc.CreateSchema;

public class NmsMainBE 
{
    /**
     * Kept as a String and set to "true" only when the SERVICE option's value is exactly "true";
     * main then runs the netstat command and pauses 500 ms before going on.
     */
    public static String service ="false";
    /**
     * With "RMI" the socket helpers initialise an RMI socket; any other value binds be_port. In
     * the failover code, any value other than "TCP" (case-insensitive) records the back-end port
     * as -1.
     */
    private static String proto = "TCP";
    /**
     * Zero means no fixed port was given, so the failover code records
     * PureServerUtilsBE.serverSocketBE.getLocalPort() instead.
     */
    private static int be_port = 0;
    private static final String progName = "NmsMainBE";
    /**
     * Holds the Wield instance. When the two-argument main presets it, doLicenseCheck skips its
     * own validation. main later reassigns it from Wield.getInstance().
     */
    private static Wield wd = null;
    /**
     * Cleared only by the two-argument main, which makes startup skip the CreateSchema run.
     */
    private static boolean runCreateSchema = true;
    /**
     * Starts true. The NMS_BE_FAILOVER option, or a "BEFailOver" value of "false" in the
     * ServerFramework module properties, can turn it off.
     */
    private static boolean failOver = true;

    /**
     * Created by startHotStandbyProcesses or by startNMSProcesses. If it is non-null while hot
     * standby is on, startNMSProcesses only starts the processes still missing.
     */
    private static BeginSmallProcess processes_small = null;

  /**
   *
   * Used to set the Wield.
   */
  public static void main (String [] args,Wield wd)
  {
    // A preset Wield makes doLicenseCheck skip validation. Clearing runCreateSchema skips schema
    // creation, and then the normal entry point runs with the same arguments.
    NmsMainBE.wd = wd;
    runCreateSchema = false;
    NmsMainBE.main(args);
  }
  
    /**
     * The order of steps matters: ROOT_DIR must be known before serverparameters.conf and the conf
     * marker files are read, and arguments are parsed after the file so that they override it.
     */
    public static void main (String args[])
    {
	// Recorded as an internal property so that code reading SERVER_TYPE sees this process as the
	// back end.
	InternalUtil.setInternalProperty("SERVER_TYPE","BE");
	    //if the name of the current thread starts with Thread set the name to
	    // NmsMainBE.
	if(Thread.currentThread().getName().startsWith("Thread")) {
	    // Only default names such as "Thread-3" are replaced, so a thread the caller has already
	    // named keeps its name.
	    Thread.currentThread().setName("NmsMainBE");
	}
	int i = 0;
	PureServerUtils.smallNet = true; //its always small needs now.
	//Read rootdir and userdir first
	int len = args.length;
	// This first pass looks only for ROOT_DIR, because readServerParams and the conf checks below
	// need it; every other option waits for the second loop. The path is made absolute and given a
	// trailing separator, and usersDir defaults to it. For example, "C:\nms" becomes "C:\nms\" and
	// then "C:/nms/".
	for (int cnt = 0;cnt<len; cnt++) {
	    if (args[cnt].equals("ROOT_DIR") && cnt+1 < len ) {
		PureUtils.rootDir = args[++cnt];
		PureUtils.rootDir = new File(PureUtils.rootDir).getAbsolutePath();
		if (!PureUtils.rootDir.endsWith(File.separator)) {
		    PureUtils.rootDir = PureUtils.rootDir + File.separator;
		    // the value of the rootDir is assumed to be in unix format only.
		    if(PureUtils.rootDir.indexOf("\\")!=-1) PureUtils.rootDir = PureUtils.rootDir.replace('\\','/');
		}
		PureUtils.usersDir = PureUtils.rootDir;
	    }
	}
	
	    
	// parameters can also be given in the file serverparameters.conf
	try{
	    // An IOException is only reported, and startup continues with the defaults and the
	    // command-line values.
	    NmsUtil.readServerParams();
	}catch (IOException e) {
	    System.err.println(NmsUtil.GetString("Error in reading serverparameters.conf "));
	}
	String tmp="";
	    PureServerUtils.useJDBC = true;
		// Values from serverparameters.conf come first and the argument loop can override them.
		// This parseInt has no guard, so a non-numeric NMS_BE_PORT in the file throws
		// NumberFormatException out of main.
		if((tmp = NmsUtil.getParameter("NMS_BE_PORT")) != null)
		    be_port = Integer.parseInt(tmp);
	    if((tmp = NmsUtil.getParameter("COUNTRY")) != null)	    
		NmsUtil.country = tmp;
	    if((tmp = NmsUtil.getParameter("LANGUAGE")) != null) 
		NmsUtil.language = tmp;
	    if((tmp = NmsUtil.getParameter("BE_FE")) != null) {
		proto = tmp;
	    }

	// The second pass reads every argument again from index 0, and each recognised key takes its
	// value with ++i. An unknown key, or a key in last position with no value (for example a
	// trailing "COUNTRY"), falls to the else branch, and usage exits.
	for (; i < len; i++) {
	   if (args[i].equals("ROOT_DIR") && i+1 < len ) {
		PureUtils.rootDir = args[++i];
		PureUtils.rootDir = new File(PureUtils.rootDir).getAbsolutePath();
 		if (!PureUtils.rootDir.endsWith(File.separator)) {
		    PureUtils.rootDir = PureUtils.rootDir + File.separator;
                    // the value of the rootDir is assumed to be in unix format only.
		    if(PureUtils.rootDir.indexOf("\\")!=-1) PureUtils.rootDir=PureUtils.rootDir.replace('\\','/');
		}
		// just add the value to the InternalProperty
		InternalUtil.setInternalProperty("ROOT_DIR", PureUtils.rootDir);
            }
	    else if (args[i].equals("USERS_DIR") && i+1 < len ) {
		// Unlike rootDir, usersDir is stored exactly as given, with no absolute-path step and no
		// trailing separator added.
		PureUtils.usersDir = args[++i];
		// just add the value to the InternalProperty
		InternalUtil.setInternalProperty("USERS_DIR", PureUtils.usersDir);
	    }
	    else if(args[i].equals("NMS_BE_PORT") && i+1 < len) {
		// A negative or non-numeric port prints the error and ends startup through usage, which
		// exits with status 1.
		try {
		    be_port = Integer.parseInt(args[++i]);
		    if (be_port < 0)
			throw new Exception("The NMS BE Port value should be a non negative integer");
		} catch (Exception e) {
		    System.err.println(NmsUtil.GetString("Invalid NMS_BE_PORT value.")+e);
		    usage();
		}
		// i was already advanced by ++i above, so args[i] here is the port value, not the key.
		InternalUtil.setInternalProperty("NMS_BE_PORT", args[i]);
	    } 
	    else if (args[i].equals("COUNTRY") && i+1 < len ) {
		NmsUtil.country = args[++i];
		InternalUtil.setInternalProperty("COUNTRY", NmsUtil.country);
	    }
	    else if (args[i].equals("LANGUAGE") && i+1 < len ) {
		NmsUtil.language = args[++i];
		InternalUtil.setInternalProperty("LANGUAGE", NmsUtil.language);
	    }
	    else if (args[i].equals("NATIVE_PING") && i+1 < len) {
		String nativeS = args[++i];
		// Any value other than "true" leaves nativePing unchanged, but the raw value is still
		// recorded.
		if (nativeS.equals("true")) NmsUtil.nativePing = true;
		InternalUtil.setInternalProperty("NATIVE_PING", nativeS);		
	    }
	    else if (args[i].equals("BE_FE") && i+1 < len) {
		proto = args[++i];
		InternalUtil.setInternalProperty("BE_FE", proto);
	    }
	    else if (args[i].equals("SERVICE") && i+1 < len) {
		String serS = args[++i];               
		if (serS.equals("true")) service = "true";
		InternalUtil.setInternalProperty("SERVICE", serS);                                
	    }
	  else if (args[i].equals("NMS_BE_FAILOVER") && i + 1 < len) {
	    // The value is trimmed and compared without case, so " TRUE " turns failover on and
	    // anything else turns it off.
	    if ((args[++i].trim()).toLowerCase().equals("true")) {
	      failOver = true;
	    }
	    else {
	      failOver = false;
	    }
	  }
	    else {
		System.err.println(NmsUtil.GetString("Unknown option :")+args[i]);
		usage();
	    }
	}
   // Records the flag chosen from the arguments. The ServerFramework license properties can still
   // set it to "false" further down.
   if (failOver) {
     InternalUtil.setInternalProperty("NMS_BE_FAILOVER", "true");
   } else{
     InternalUtil.setInternalProperty("NMS_BE_FAILOVER", "false");
   }
	FrameworkAPI.initializeResourceBundle();
	
	    // If the SP.txt marker is present, startup stops with status 1 before the license check or
	    // any schema work.
	    java.io.File confSP = new java.io.File(PureUtils.rootDir+"conf/SP.txt");
	    if(confSP.exists()) {
		    System.err.println(NmsUtil.GetString("Configuration files  are not up-to-date with the applied service pack. Please update the files using the ConfigurationUpdater tool and then start the server"));
		    System.exit(1);
	    } 

		// Can exit the JVM with status 0 when the license cannot be validated.
		doLicenseCheck();
		
	// create the meta data tables for the relational store.
	CreateSchema schemaWriter = null;
	// Only the single-argument entry creates the schema. Its connections stay open until after
	// initMetaInfo and are then closed.
	if(runCreateSchema) {
		schemaWriter = new CreateSchema();
		String argus[] = new String[] { "NMS_HOME",PureUtils.rootDir };
		schemaWriter.init(argus);
	}
		// FrameworkAPI.init and setServerParams run before showLicenseDetails, which reads the
		// Wield instance that doLicenseCheck set up.
		FrameworkAPI.init();
		InitializeServer.setServerParams();
		
		//Show details about the license type
		showLicenseDetails();
		
		try {
		    // A failure is printed, and startup continues without stopping.
		    RelationalUtil.initMetaInfo();
		} catch(Exception e) {
		    System.err.println(NmsUtil.GetString("Excepion in meta "));
		    e.printStackTrace();
		}
		// close all connections to the store.
		if(schemaWriter != null) schemaWriter.closeAllConnections();
    	// The default is rootDir without its trailing separator, plus "apache". For example,
    	// "/opt/nms/" gives "/opt/nms/apache".
    	if(System.getProperty("webserver.rootdir") == null) {
	   String tmpPath = PureUtils.rootDir.substring(0,PureUtils.rootDir.length()-1);//w/o the last '/' 
	   tmpPath = tmpPath + File.separator + "apache";
	   System.getProperties().put("webserver.rootdir", tmpPath);
        }
	// ".", "./" and ".\" all mean the root itself, so the property becomes rootDir without its
	// trailing separator, for example "/opt/nms".
	if(System.getProperty("webserver.rootdir").equals(".") || System.getProperty("webserver.rootdir").equals("./") || System.getProperty("webserver.rootdir").equals(".\\")) {
		String tmpPath = PureUtils.rootDir.substring(0,PureUtils.rootDir.length()-1);//w/o the last '/' 
        	
		System.getProperties().put("webserver.rootdir", tmpPath);
	}
	else if(System.getProperty("webserver.rootdir").startsWith(".\\") || System.getProperty("webserver.rootdir").startsWith("./")) {
		// substring(1) drops the leading dot, and the rest is joined to rootDir without its
		// trailing separator. For example, "./apache" with rootDir "/opt/nms/" gives "/opt/nms" +
		// "/apache" = "/opt/nms/apache".
		String webServerRootDir=System.getProperty("webserver.rootdir").substring(1);
		String tmpPath=null;
		if(PureUtils.rootDir.endsWith("/") || PureUtils.rootDir.endsWith("\\")){
			tmpPath = PureUtils.rootDir.substring(0,PureUtils.rootDir.length()-1);//w/o the last '/' 
			tmpPath = tmpPath + webServerRootDir;
		}
		else {
			tmpPath = PureUtils.rootDir + webServerRootDir;
		}
		System.getProperties().put("webserver.rootdir", tmpPath);	

	}
	String wsRootDirTmp=System.getProperty("webserver.rootdir");
	// Forward slashes become the platform separator. On Windows, "C:/nms/apache" becomes
	// "C:\nms\apache".
	wsRootDirTmp=wsRootDirTmp.replace('/',File.separator.charAt(0));
	System.getProperties().put("webserver.rootdir", wsRootDirTmp);
	if(service.equalsIgnoreCase("true")) {
	    PureServerUtils.executeNetstatCommand();
	    try{
                Thread.sleep(500);
            }catch(Exception e){}
	  }

	    java.io.File confJSP = new java.io.File(PureUtils.rootDir+"conf/JSP.txt");
	    if(confJSP.exists()) {
		// When JSP.txt exists and MANDATORY is "true", startup exits with status 1; any other
		// value only prints a warning.
		String mandatory = PureServerUtils.getValue(confJSP,"MANDATORY");
		if(mandatory != null && mandatory.equalsIgnoreCase("true")) {
		    System.err.println(NmsUtil.GetString("JSP files are not up-to-date with the applied service pack. Please compile the JSP files using compileJSP tool and then start the server."));
		    SystemUtil.cerr.println(NmsUtil.GetString("JSP files are not up-to-date with the applied service pack. Please compile the JSP files using compileJSP tool and then start the server."));
		    System.exit(1);
		}
		else System.err.println(NmsUtil.GetString("JSP files are not up-to-date with the applied service pack. Please compile the JSP files using compileJSP tool."));
	    } 	
        
	    if (i != len || !PureServerUtils.smallNet) usage();
			    // Reads the ServerFramework module properties from the license. A "BEFailOver" of
			    // "false" there overrides a "true" from the arguments and updates the internal
			    // property to match.
			    Hashtable htbeFailOver=new Properties();
			   
			   try {
				   wd = Wield.getInstance();
				   htbeFailOver=(wd.getModuleProperties("ServerFramework"));
				   if(htbeFailOver!=null){
					   String failOverProp=(String)htbeFailOver.get("BEFailOver");
					   if(failOverProp!=null && failOverProp.equalsIgnoreCase("false")) {
                                               failOver=false;
                                               InternalUtil.setInternalProperty("NMS_BE_FAILOVER", "false");
					   }
				   }
			   }
			   	catch(Exception e){
					e.printStackTrace();
				}

				BEServerData beServerProp = new BEServerData();
				// BEFailOverManager decides whether this instance is primary or standby. The rest
				// of main branches on that answer.
				boolean primaryRole = BEFailOverManager.getInstance().isPrimaryRole();
				String hashArgsStr = "";
                                String consoleType="";
                                String isConsole=System.getProperty("isConsole");
                                // A missing isConsole property gives new Boolean(null), which is
                                // false.
                                boolean isItBooleanConsole=new Boolean(isConsole).booleanValue();

			if(!primaryRole){
				try{
					// A standby reads the primary's NMS_BE_FAILOVER setting through the primary's
					// generic API. If that call fails, hashArgsStr stays "" and only the standby's
					// own failOver flag decides below.
					hashArgsStr = BEFailOverManager.getInstance().getGenericAPIFromPrimayHost().getBEServerContext().getProperty("NMS_BE_FAILOVER");
        if(System.getProperty("serverType")!=null)
        {
            consoleType=System.getProperty("serverType");
            // When serverType is set to something other than AAM or MAS and this is not a console,
            // the value is forced to "false" so that the shutdown check below fires.
            if ((!(consoleType.equals("AAM") || consoleType.equals("MAS"))) && !isItBooleanConsole)
            hashArgsStr = "false";
        }
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			// Shuts down with status 0 when a standby has failover disabled or the primary reports
			// it disabled. The inner test picks the longer, license-related message when the
			// license disables failover or the server type rules it out.
			if((!primaryRole && !failOver) || (hashArgsStr.equalsIgnoreCase("false"))){
				if(((String)htbeFailOver.get("BEFailOver")).equalsIgnoreCase("false") || (!(consoleType.equals("AAM") || consoleType.equals("MAS")) && !isItBooleanConsole)){
					SystemUtil.cout.println(NmsUtil.GetString("Database configured for this Server is accessed by some other instance of Web NMS Server. Moreover this copy of AdventNet Web NMS cannot act as Standby Server as it is not licensed to support Failover. Hence shutting down."));
					NmsLogMgr.MISCERR.log(NmsUtil.GetString("Database configured for this Server is accessed by some other instance of Web NMS Server. Moreover this copy of AdventNet Web NMS cannot act as Standby Server as it is not licensed to support Failover. Hence shutting down."),1);
					System.exit(0);
				}
				SystemUtil.cout.println(NmsUtil.GetString("Database configured for this Server is accessed by some other instance of Web NMS Server and hence shutting down."));
				System.exit(0);
			}

			int sslEnabled=1;
			int webPort=0;
			String sslEnable=System.getProperty("am.ssl.enabled");
			String serverType=System.getProperty("serverType");
			// Plain http on webserver.port is used only when serverType is set to something other
			// than AAM or MAS and am.ssl.enabled is "false". Otherwise https uses ssl.port, and an
			// unparsable ssl.port leaves webPort at 0 after printing a message.
			if(serverType!=null && !(serverType.equals("AAM") || serverType.equals("MAS")) && (sslEnable != null && sslEnable.equals("false"))){
				sslEnabled=0;
				webPort=Integer.parseInt(System.getProperty("webserver.port"));
			}
			else {
				try{
					webPort=Integer.parseInt(System.getProperty("ssl.port"));
				}catch (Exception e)
				{
				System.out.println(" Invalid WebServer port. So This cannot connect to remote server to download the conf file. "+ e);
				}
			}
                        
                        beServerProp.setWebServerPort(webPort);
                        if(sslEnabled != 0)
                        beServerProp.setWebProtocol("https");
                        else
                        beServerProp.setWebProtocol("http");
                        
                        if(primaryRole){ // Make regDB entry for the primary server.
                                // Non-TCP protocols record -1. With TCP and be_port 0 the bound
                                // socket's port is used; for example, a socket on 9090 records
                                // 9090.
                                int bePort = (proto.equalsIgnoreCase("TCP"))? be_port:-1; 
                                bePort = (bePort == 0)? PureServerUtilsBE.serverSocketBE.getLocalPort(): bePort;
                                int rmiRegPort = NmsUtil.getRegistryPort();
                                String hostAddress = null;
                                try {
                                        // If the local host cannot be resolved, the stack trace is
                                        // printed and a null address is stored.
                                        hostAddress = InetAddress.getLocalHost().getHostAddress();
                                } catch (UnknownHostException e) {
                                        e.printStackTrace();
                                }        
                                beServerProp.setHostAddress(hostAddress);
                                beServerProp.setBePort(bePort);
                                beServerProp.setRmiRegPort(rmiRegPort);
                                BEFailOverManager.getInstance().makeDBEntryForPrimary(beServerProp);
                        }
                        
			// With failover off, the else branch at the end prints the primary banner and starts
			// everything at once.
			if(failOver){
				int bePort = (proto.equalsIgnoreCase("TCP"))? be_port:-1;
				bePort = (bePort == 0)? PureServerUtilsBE.serverSocketBE.getLocalPort(): bePort; 
				int rmiRegPort = NmsUtil.getRegistryPort();
				if(!primaryRole){
					// These properties tell the primary how to reach this standby: HOSTNAME,
					// WEBSERVER_PORT when known, NMSBEPORT and RMI_REG_PORT.
					Properties hashArgs = new Properties();
					String hostName = null;
					try { 
						hostName = InetAddress.getLocalHost().getHostName();
					 } catch(UnknownHostException e) {
					   e.printStackTrace();
					 }   
					hashArgs.setProperty("HOSTNAME", hostName);
                    String webServerPort=null;
					// This test needs serverType to be exactly "NORM", which is stricter than the
					// "not AAM or MAS" test used above.
					if(serverType!=null && serverType.equals("NORM") && sslEnable != null && sslEnable.equals("false")) 
                    webServerPort=System.getProperty("webserver.port");
                                            else{

                                              try {
                                                      webServerPort=System.getProperty("ssl.port");
                                              } catch (Exception e)
                                              {
                                                      System.out.println(" Invalid WebServer port. So This cannot connect to remote server to download the conf file. "+ e);
                                              }
                                            }
					if(webServerPort != null)
						hashArgs.setProperty("WEBSERVER_PORT",  webServerPort);
					hashArgs.setProperty("NMSBEPORT", Integer.toString(bePort));
					hashArgs.setProperty("RMI_REG_PORT", Integer.toString(rmiRegPort));
					BEFailOverManager.getInstance().registerToPrimaryServer(hashArgs);
				}

				Hashtable streams = System.getProperties();
				// Removes the sysout.stream and syserr.stream entries from the system properties,
				// but only when they are set.
				if((PrintStream)streams.get("sysout.stream") != null) streams.remove("sysout.stream");
				if((PrintStream)streams.get("syserr.stream") != null) streams.remove("syserr.stream");

				// printStartupMessage returns at once for a standby, so only a primary prints the
				// banner here.
				printStartupMessage(primaryRole);
				
				if(primaryRole){
					String hostAddress = null;
					try {
						hostAddress = InetAddress.getLocalHost().getHostAddress();
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					beServerProp.setHostAddress(hostAddress);
					beServerProp.setBePort(bePort);
					beServerProp.setRmiRegPort(rmiRegPort);
					// Primary tasks run before the processes start, so the database entry and
					// failover bookkeeping come first.
					BEFailOverManager.getInstance().doPrimaryTasks(beServerProp);
					startNMSProcesses();
				}else{
					// Standby path: it records ports and the web settings, may start the
					// hot-standby subset, and then calls doFailOver.
					SystemUtil.cout.println("");
					beServerProp.setBePort(bePort);
					beServerProp.setRmiRegPort(rmiRegPort);
	                                if(serverType!=null && serverType.equals("NORM") && sslEnable != null && sslEnable.equals("false")) {
					sslEnabled=0;
                    webPort=Integer.parseInt(System.getProperty("webserver.port"));
					}
					else {	
					try {
						webPort=Integer.parseInt(System.getProperty("ssl.port"));
					} catch (Exception e)
					{
						System.out.println(" Invalid WebServer port. So This cannot connect to remote server to download the conf file. "+ e);
					}
					}
                    beServerProp.setWebServerPort(webPort);
                    if(sslEnabled != 0)
                    beServerProp.setWebProtocol("https");
                    else
                    beServerProp.setWebProtocol("http");
					// Starts the socket and the standby subset now. processes_small is kept so
					// that startNMSProcesses later starts only the rest.
					if(NmsUtil.isHotStandbyEnabled()){
						startHotStandbyProcesses();
					}				

				// If doFailOver returns true, this standby takes over; if it returns false, the
				// process exits with status 5.
				if(BEFailOverManager.getInstance().doFailOver(beServerProp)){
         try
         {
						// Runtime.removeShutdownHook(Thread) is called through reflection, using
						// the cached Class objects from classForName. If it fails, a message is
						// printed and the takeover goes on.
						Runtime runtime = Runtime.getRuntime();
						(runtimeClass == null? runtimeClass = classForName("java.lang.Runtime") : runtimeClass).getMethod("removeShutdownHook",(threadClass == null? threadClass = classForName("java.lang.Thread") : threadClass)).invoke(runtime,(StandbyShutDownHook.getInstance()));
        }
        catch(Exception e)
         {
            System.err.println(NmsUtil.GetString("Exception while removing standby shutdown hook.")+e.getMessage());
        }
						
                            // The web port and protocol are worked out again with the same
                            // NORM/ssl rule as the standby branch, before makePrimary gets the
                            // data.
                            beServerProp.setBePort(bePort);
                            beServerProp.setRmiRegPort(rmiRegPort);
                            if(serverType!=null && serverType.equals("NORM") && sslEnable != null && sslEnable.equals("false")) {
                                    sslEnabled=0;
                    webPort=Integer.parseInt(System.getProperty("webserver.port"));
                                    }
                                    else { 
                                            try {
                                                    webPort=Integer.parseInt(System.getProperty("ssl.port"));
                                            } catch (Exception e)
                                            {
                                                     System.out.println(" Invalid WebServer port. So This cannot connect to remote server to download the conf file. "+ e);
                                            }
                                            }
                    beServerProp.setWebServerPort(webPort);
                    if(sslEnabled != 0)
                    beServerProp.setWebProtocol("https");
                    else
                    beServerProp.setWebProtocol("http");
                   
						// Becomes primary first, then starts the processes. With hot standby, only
						// the processes still missing are started.
						BEFailOverManager.getInstance().makePrimary(beServerProp);
						startNMSProcesses();
					}
					else{
					  SystemUtil.cerr.println(NmsUtil.GetString("Problem in doing failover from StandBy mode."));
					  SystemUtil.cerr.println(NmsUtil.GetString("Please report to nms-support@adventnet.com for more details"));
					  System.exit(5);
					}
					// Waits until every registered module reports initialised, then pauses 1 s
					// before printing the new primary's address.
					waitTillModulesInitialized();
					try {
						Thread.sleep(1000l);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					System.out.println(NmsUtil.GetString("The new primary server is ")+beServerProp.getHostAddress());
					SystemUtil.cout.println(NmsUtil.GetString("The new primary server is ")+beServerProp.getHostAddress());
				}
				
			}else {
				// With failover disabled, this instance always acts as primary.
				printStartupMessage(true);
			  	startNMSProcesses();
			}
    }
   
    /**
     * Loads a properties file. A missing file gives an empty Properties, and a read error is
     * printed but still returns whatever was loaded. The stream is closed in finally even when
     * load fails.
     */
    private static Properties getFileAsProperties(String filepath)throws Exception{
	Properties props = new Properties();
	FileInputStream fis = null;
	try {
	    	File file = new File(filepath);
	    	if(file.exists()){
		    fis = new FileInputStream(file);
		    props.load(fis);;
	    	}	   	
    	} catch(Exception e){
	    e.printStackTrace();
	} finally {
	    if(fis != null){
		try {
		    fis.close();
		} catch (IOException e1) {}
	    }
	}
	return props;
    }

    /**
     * Reads the service name from conf/wrapper.conf two directories above user.dir and runs "sc
     * query" on it five times (i from 1 to 5). The flag is never reset, so it stays true once any
     * run finds STARTED. Any exception exits with status 1.
     */
    private static boolean isConsoleRunning() throws Exception {
        System.out.println("Checking if ConsoleServer is Running");
        boolean isIT360ConsoleRunning = false;
        Runtime runtime = null;
        Properties wrapperConf = getFileAsProperties(System.getProperty("user.dir")+File.separator+".."+File.separator+".."+File.separator+"conf"+File.separator+"wrapper.conf");
        String serviceName = wrapperConf.getProperty("wrapper.ntservice.name");
        String cmd = "sc query \""+serviceName+"\"";
        try {
            for(int i=1;i<6;i++){
                runtime = Runtime.getRuntime();
                Process process = runtime.exec(cmd);
                BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = null;
                try {
                while((line = br.readLine()) != null) {
                   if(line.indexOf("STATE") >= 0){
                        // Tokens on a STATE line are read in pairs split on ':', and only the
                        // second of each pair is checked for STARTED. A match sets the flag and
                        // sleeps 30 s.
                        StringTokenizer stringTokenizer=new StringTokenizer(line,":");
                        while(stringTokenizer.hasMoreTokens()){
                            stringTokenizer.nextToken();
                            if(stringTokenizer.nextToken().indexOf("STARTED") != -1){
                                isIT360ConsoleRunning = true;
                                Thread.sleep(30*1000);
                            }  
                        }
                    }
                }
                } finally {
                    // The reader and the process's error and output streams are closed even if
                    // reading fails. Only after that does waitFor collect the process.
                    br.close();
                    process.getErrorStream().close();
                    process.getOutputStream().close();
                }
                process.waitFor();
        }
        }
        catch(Exception ex){
            System.out.println("Exception while trying to check if "+serviceName+" service is running");
            ex.printStackTrace();
            System.exit(1);
        }       
        System.out.println("isConsoleServerRunning ?? "+isIT360ConsoleRunning);
        return isIT360ConsoleRunning;
    }

    /**
     * Runs bin/wrapper.exe -t with conf/wrapper.conf, both relative to user.dir, and polls the
     * RunCmd thread every 100 ms until it finishes. An exception during the wait exits with status
     * 1.
     */
    private static void startConsoleServer(){
        System.out.println("Starting Console server");
        String cmd=System.getProperty("user.dir")+File.separator+".."+File.separator+".."+File.separator+"bin"+File.separator+"wrapper.exe -t "+System.getProperty("user.dir")+File.separator+".."+File.separator+".."+File.separator+"conf"+File.separator+"wrapper.conf";
        System.out.println("The command to start Console Server is "+cmd);
        RunCmd oRunCmd = new RunCmd(cmd);
        oRunCmd.start();
        System.out.println("Waiting for Console Service to start....");
        while (!oRunCmd.isFinished()){
            try{
                Thread.sleep(100);
                System.out.println("....");
           } catch(Exception exp){
               System.out.println("Exception while starting IT360 Service "+exp);
               System.exit(1);
           }
       }
    }
    
    /**
     * When isConsole is "true", makes sure the console service is running, starting it if needed,
     * before any back-end processes start.
     */
    private static void startNMSProcesses(){
			if (System.getProperty("isConsole")!=null && System.getProperty("isConsole").equals("true"))
                    {
                    boolean isitRunning=false;
                    try
                    {
                        isitRunning = isConsoleRunning();
                    }
                    catch(Exception ignore)
                    {
                        System.out.println("Error while trying to check if Console server is Running");ignore.printStackTrace();
                    }
                    System.out.println("isIT360ConsoleServer running? "+isitRunning);
                    if(!isitRunning)
                    {
                        
                        System.out.println("Trying to start Console server");
                        startConsoleServer();
                        
                    }
                }
    // Full start happens when hot standby is off or startHotStandbyProcesses never ran. In that
    // case the socket is initialised here and every process in NmsProcessesBE.conf is started.
    if (!NmsUtil.isHotStandbyEnabled() || processes_small == null){		   
          if(proto.equals("RMI"))
            PureServerUtilsBE.initializeServerSocketBE("RMI"); 
          else {
            NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Initializing WebNMS BackEnd server socket = ")+proto, 3);
            PureServerUtilsBE.initializeServerSocketBE(be_port);
          }
     
        if(PureServerUtils.smallNet) {
       // start all processes in NmsProcessesBE.conf.
	   	processes_small = new BeginSmallProcess("NmsProcessesBE.conf");
  		}
	}else{
		// With hot standby on, the socket and the standby subset were already started by
		// startHotStandbyProcesses, which also created processes_small. When that method did not
		// run, processes_small is null and the branch above starts everything instead.
		processes_small.startRemainingProcesses();
	}
		
	// The back-end servers and PrintMessage are created before bindAPIs, so the RMI bindings are
	// made only after these objects exist.
	new GenericServerBE();
        new LogSessionBE();
        new NotificationBEServer(); 	
	new PrintMessage();
        bindAPIs();
    }
    

    /**
     * Returns at once for a standby. A primary gets the localised "am.product.primarystartup.text"
     * message with the product.name property filled in.
     */
    private static void printStartupMessage(boolean primary){
	if(!primary)return;
	String isStandBy = "";
	if(failOver){
		String strVal = NmsUtil.GetString("\"Primary\" ");
                if(!primary){
			strVal = NmsUtil.GetString("\"Hot Stand By\" ");
			isStandBy = strVal;
		}
	}	
	
	String str = "\n"+ MessageFormat.format((NmsUtil.GetString("am.product.primarystartup.text")), System.getProperty("product.name") );
	SystemUtil.cout.print(str);		
    }

    /**
     * Prints the option summary and exits with status 1, so every call ends startup.
     */
    private static void usage()
    {
	System.err.println(NmsUtil.GetString("usage:  ")+progName+" [NATIVE_PING true/false]"+
			   " [BE_FE TCP/RMI]"+
			   " [NMS_BE_PORT back_end_port_num] "+
			   " [COUNTRY country_code] "+
			   " [LANGUAGE language_code]"+
                           " [SERVICE true/false]"+
			   " [USERS_DIR userDir]"+
			   " [ROOT_DIR rootDir]");
	System.exit(1);
    }
    
    /**
     * Each API is bound in its own try block. A failure is logged and does not stop the later
     * bindings, and an API that comes back null is skipped.
     */
    private static void bindAPIs() {
        try{
            Object api = NmsUtil.getAPI("SeverityAPI");
            if (api != null){
                RMIUtil.bindObjectInRegistry((Remote)api,"SeverityAPI",true);
            }
        }
        catch(Exception e) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while exporting SeverityAPI "), e);
        }
        try{
            Object api = GenericBEAPIImpl.getInstance();
            if (api != null){
                RMIUtil.bindObjectInRegistry((Remote)api,"GenericBEAPI",true);
            }
        }
        catch(Exception e) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while exporting GenericBEAPI "), e);
        }
        try{
                Object api = ShutDownAPIImpl.getInstance();
                if (api != null){
                    RMIUtil.bindObjectInRegistry((Remote)api,"ShutDownAPI",true);
                }
        }
        catch(Exception e) {
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while exporting ShutDownAPI "), e);
        }   
    }

    /**
     * Polls every 100 ms until webNMSModulesStarted is set, then scans runProcessModules. At the
     * first uninitialised module it sleeps 1 s and scans again. It returns once a whole scan finds
     * every module initialised, with no timeout, and at once if the map is empty.
     */
    private static void waitTillModulesInitialized() {	
	String moduleName; 
	while(true) {
		if(!NmsUtil.webNMSModulesStarted){
			try {
				Thread.sleep(100);	
			}catch(Exception e){
			}
			continue;
		}
		boolean isAnyThreadRunning = false;
		Enumeration e = NmsUtil.runProcessModules.keys();
		while(e.hasMoreElements())
		{
			moduleName = (String)e.nextElement();
			boolean isThreadRunning = ((RunProcessInterface)NmsUtil.runProcessModules.get(moduleName)).isInitialized();	
			if(!isThreadRunning){
				isAnyThreadRunning = true;	
				try {
					Thread.sleep(1000);
				}catch(Exception ex){
				}
				break;
			}
		}
		if(!isAnyThreadRunning) break;
	}
    }
    
   /**
    * Runs validation only when no Wield was preset. A null instance or a failed isBare check exits
    * with status 0. The client license info is read in every case.
    */
   private static void doLicenseCheck() {  
	// 1st get a handle to wield. it runs the license check.
        if(wd == null) {
		    wd = Wield.getInstance();
		    if(wd == null) {
		    SystemUtil.cout.print(NmsUtil.GetString("Exception in License Check--quitting."));
                        System.exit(0);
		    }
		    wd.setLocale(NmsUtil.language,NmsUtil.country);
		    wd.setBundleName("launcher");
		    wd.setSearchPath("html");
	       wd.validateInvoke(NmsUtil.GetString("Product Name"),PureUtils.rootDir,true);
	       if(!wd.isBare()) System.exit(0);
	 }
	 ClientLicenseReader.getSingletonInstance().readInfo();
   }
   
   /**
     * Show the License type and the details
     */
    private static void showLicenseDetails(){
		// First logs a license summary, then lists disabled modules, then logs a message for each
		// module flag missing from the license file.
		boolean display = true, isAnyDisabled = false;
		String corbaBE = null, tl1BE = null, corbaNB = null, jmxAG = null, provs = null;
		String tmp_CORBAows = null, notTl1 = null, notCorbaNB = null, notJmx = null, notProv = null;
    	String _ltype = null, _user = null, _organ = null, _product = null, _pcate = null; 
    	//Collect Info
    	_ltype = wd.getLicenseTypeString();
		_user = wd.getUserName();
		_organ = wd.getCompanyName();
		_product = wd.getProductName();
		_pcate = wd.getProductCategoryString();
		//Check Property
	    String dRT = NmsUtil.getParameter("SHOW_LICENSE_DETAILS");
		if(dRT != null && dRT.equals("false"))
			display = false;
		// The summary needs type, user, organisation and product to be non-null, a user type other
		// than "RT" and "T", and a product category.
		if(_ltype != null && _user != null && _organ != null && _product != null && !wd.getUserType().equals("RT") && display) {
			if (_pcate != null){
				if(!wd.getUserType().equals("T")){
				    String logMsg = MessageFormat.format((NmsUtil.GetString("This {0} edition of AdventNet Web NMS is of {1} license type and has been licensed to {2} in {3} for {4}.")), new String[] {_pcate, _ltype, _user, _organ, _product });
				                SystemUtil.cout.print("\n"+logMsg+"\n");
				                NmsLogMgr.MISCUSER.log(logMsg, 1);
				}                                                           
			}
		    }	
    	//check disabled module
		boolean logNotSupported = true;
	    // LOG_NOTSUPPORTED_MODULES set to "false" hides only the disabled-module list. The
	    // missing-information messages are still logged.
	    String logModules = NmsUtil.getParameter("LOG_NOTSUPPORTED_MODULES");
	    if(logModules != null && logModules.equals("false"))
			logNotSupported = false;
		//SouthBound
     	Properties props = wd.getModuleProperties("SouthBound");
        // If the SouthBound group is missing, both of its modules are named as disabled but
        // isAnyDisabled is not set. They are then logged only when some explicit "false" elsewhere
        // sets that flag.
        if(props != null)
        {
	        // Only the exact value "false" marks the module disabled. A missing key produces a
	        // missing-information message, and any other value counts as enabled.
	        String val = props.getProperty("CORBASouthBound");
	        if (val != null)
	        {
	        	if( val.equals("false") )
	            {
	        		isAnyDisabled = true;
	        		corbaBE="CORBASouthBound";
	            }
	        }
	        else
	        {
	        	tmp_CORBAows = NmsUtil.GetString("The information about")+" CORBASouthBound "+NmsUtil.GetString("is not available in the AdventNetLicense.xml file.");
	        }
	        val = props.getProperty("TL1SouthBound");
	        if (val != null)
	        {
	        	if( val.equals("false") )
	            {
	        		isAnyDisabled = true;
	        		tl1BE="TL1SouthBound";
	            }
	        }
	        else
	        {
	        	notTl1 = NmsUtil.GetString("The information about")+" TL1SouthBound "+NmsUtil.GetString("is not available in the AdventNetLicense.xml file.");
	        }
        }
        else
        {
        	corbaBE = "CORBASouthBound";
        	tl1BE = "TL1SouthBound";
        }
        //NorthBound
     	props = wd.getModuleProperties("NorthBound");
        // NorthBound follows the same rules: an explicit "false" disables CORBANorthBound or the
        // JMX agent, a missing key adds a message, and a missing group names both.
        if(props != null)
        {
	        String val = props.getProperty("CORBANorthBound");
	        if (val != null)
	        {
        		if( val.equals("false") )
                {
        			isAnyDisabled = true;
        			corbaNB="CORBANorthBound";
                }
	        }
	        else
	        {
	            notCorbaNB = NmsUtil.GetString("The information about")+" CORBANorthBound "+NmsUtil.GetString("is not available in the AdventNetLicense.xml file.");
	        }
	        val = props.getProperty("JMXAgent");
	        if (val != null)
	        {
	            if( val.equals("false") ) 
	            {
	                isAnyDisabled = true;
	                jmxAG="JMX Agent";
	            }
	        }
	        else
	        {
    		    notJmx = NmsUtil.GetString("The information about")+" JMX Agent "+NmsUtil.GetString("is not available in the AdventNetLicense.xml file.");
	        }
        }
        else
        {
			corbaNB = "CORBANorthBound";
        	jmxAG = "JMX Agent";
        }
        
        //Provisioning
     	props = wd.getModuleProperties("Provisioning");
        // Provisioning follows the same rules, with one flag inside a group of the same name.
        if(props != null)
        {
	        String val = props.getProperty("Provisioning");
	        if (val != null)
	        {
	            if( val.equals("false") )
	            {	
                        isAnyDisabled = true;
                        provs="Provisioning";
	            }
	        }
	        else
	        {
		        notProv = NmsUtil.GetString("The information about")+" Provisioning "+NmsUtil.GetString("is not available in the AdventNetLicense.xml file.");
	        }
		}
		else
		{
		    provs = "Provisioning";
		}
        
		// The disabled list is logged only when a module was explicitly "false" and logging was
		// not switched off. Each name is indented by a fixed run of spaces.
		if(logNotSupported && isAnyDisabled)
    	{
			NmsLogMgr.MISCUSER.log(NmsUtil.GetString("License File information : - The following modules are disabled,"), 1);
			if(corbaBE != null)
			{
				NmsLogMgr.MISCUSER.log("               "+corbaBE, 1);
			}
			if(tl1BE != null)
			{
				NmsLogMgr.MISCUSER.log("               "+tl1BE, 1);
			}
			if(provs != null)
			{
				NmsLogMgr.MISCUSER.log("               "+provs, 1);
			}
			if(corbaNB != null)
			{
				NmsLogMgr.MISCUSER.log("               "+corbaNB, 1);
			}
			if(jmxAG != null)
			{
		        NmsLogMgr.MISCUSER.log("               "+jmxAG, 1);
			}
			NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Please contact AdventNet for further details."), 1);
		}
		// These missing-information messages are logged whatever SHOW_LICENSE_DETAILS or
		// LOG_NOTSUPPORTED_MODULES say.
		if(tmp_CORBAows != null)
		{
			NmsLogMgr.MISCUSER.log(tmp_CORBAows, 1);
		}
		if(notTl1 != null)
		{
		    NmsLogMgr.MISCUSER.log(notTl1, 1);
		}
		if(notCorbaNB != null)
		{
			NmsLogMgr.MISCUSER.log(notCorbaNB, 1);
		}
		if(notJmx != null)
		{
		    NmsLogMgr.MISCUSER.log(notJmx, 1);
		}
		if(notProv != null)
		{
			NmsLogMgr.MISCUSER.log(notProv, 1);
		}
    }

    /**
     * This method starts only the processes that need to be running for the StandBy server.
     * More over this method starts RMI or TCP port depending on the configuration.
     */
    private static void startHotStandbyProcesses(){
		
		// Initialises the socket the same way startNMSProcesses does. Because processes_small ends
		// up non-null, startNMSProcesses skips this step later.
		if(proto.equals("RMI"))
            PureServerUtilsBE.initializeServerSocketBE("RMI"); 
		else {
      NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Initializing WebNMS BackEnd server socket = ")+proto, 3);
      PureServerUtilsBE.initializeServerSocketBE(be_port);
    }

		String isStandBy = NmsUtil.GetString("\"Hot Stand By\" ");
		String str = NmsUtil.GetString("Starting")+" "+NmsUtil.GetString("AdventNet")+" "+NmsUtil.GetString("WebNMS")+" "+isStandBy+NmsUtil.GetString("Server")+NmsUtil.GetString(" Modules, please wait \n\n");
		SystemUtil.cout.print(str);	

		// Starts only the processes in NmsProcessesBE.conf that appear in BEFailOverManager's
		// hot-standby list.
		if(PureServerUtils.smallNet) {
       // start all processes in NmsProcessesBE.conf which need to be running even for the standby server.
	   			processes_small = new BeginSmallProcess("NmsProcessesBE.conf",BEFailOverManager.getInstance().getHotStandbyProcesses());
		}
	       // Polls every 500 ms and prints each newly initialised module once, recording it in
	       // PrintMessage.startedModulesList. For example, "a.b.Poller" prints as "Process :
	       // Poller" padded with spaces to 40 characters, then "[ Started ]". The loop ends, with
	       // no timeout, once all modules are initialised and their count equals the hot-standby
	       // list size.
	       while(true){
			boolean isThreadInitialized = true;
			Enumeration e = NmsUtil.runProcessModules.keys();
			while(e.hasMoreElements())
			{
				String moduleName = (String)e.nextElement();
				RunProcessInterface process = ((RunProcessInterface)NmsUtil.runProcessModules.get(moduleName));
				if(!process.isInitialized()){
					isThreadInitialized = false;
				 	continue;
				}	
				if(!PrintMessage.startedModulesList.contains(moduleName)){
					PrintMessage.startedModulesList.addElement(moduleName);		 
					StringBuffer buff = new StringBuffer();
					int idx = moduleName.lastIndexOf(".");
					String moduleNameTemp = NmsUtil.GetString("Process : ")+moduleName.substring(idx+1);
					buff.append(moduleNameTemp);
					int tabsLength = 40;
					while(buff.length() < tabsLength) {
						buff.append(" ");
					}
					buff.append(" "+NmsUtil.GetString("[ Started ]")+" ");
					SystemUtil.cout.println(buff.toString());
				}
			}
			if(isThreadInitialized && NmsUtil.runProcessModules.size() == BEFailOverManager.getInstance().getHotStandbyProcesses().size()) break;
			try {
				Thread.sleep(500) ;
			}catch(Exception ex){}
		}
			// Tells the user the other modules start only when this standby takes over as primary.
			String stdbyStr = "\n"+NmsUtil.GetString("The non "+isStandBy+"Modules will be started once Standby Server takes over as the Primary Server.");
			SystemUtil.cout.println(stdbyStr);	
	}
    // cached class lookups used for the reflective shutdown hook removal
    static Class threadClass, runtimeClass;
    /**
     * A missing class is rethrown as NoClassDefFoundError. The caller caches the result in
     * threadClass or runtimeClass, so each lookup happens once.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
