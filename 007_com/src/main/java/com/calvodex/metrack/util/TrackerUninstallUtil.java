/*
 * Keeps a properties file in the product's conf directory that records installation details and
 * server lifecycle events, and rewrites it whenever they change. writeUninstallProps reads server
 * and build details through init, merges them with what the file already holds, records first and
 * last startup or other action failures with GMT timestamps and startup log text, and stores the
 * result. The last stored or loaded Properties object is cached in uninstallMeProps. The
 * single-key updaters read it through loadMeTrackUninstallProps and write it back through
 * updateMeTrackUninstallProps, so they all change one in-memory copy. When MachineInstalledInAD is
 * missing on Windows, shell commands decide whether domain controllers are found.
 */
package com.calvodex.metrack.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.TimeZone;

public class TrackerUninstallUtil {

	/**
	 * Filled by init from AMServer.properties; it stays empty when that file is missing or empty.
	 */
	private static String dbType = "";
	private static String serverType = "";
	private static String buildNumber = "";
	/**
	 * Set only as a side effect of getProductEditionProp seeing "MAS", and read by
	 * updateDataPushStatus to skip its update.
	 */
	private static boolean isMAS = false;
	private static boolean isPlugin = false;
	private static boolean isInitialized = false;

	/**
	 * Shared cache of the tracker file's contents: set on every successful write path and returned
	 * by loadMeTrackUninstallProps, so later updates mutate the same object.
	 */
	private static Properties uninstallMeProps = null;

	public static final String YES = "Yes";
	public static final String NO = "No";

	/**
	 * Root directory from the webnms.rootdir system property; the tracker file, logs and jars are
	 * resolved under it, while server and about files come from its parent's conf directory.
	 */
	private static final String PRODUCT_HOME = System.getProperty("webnms.rootdir");
	private static final String CONF_DIR = PRODUCT_HOME + File.separator + "conf" + File.separator;
	private static final String TRACKER_UNINSTALL_FILE = CONF_DIR + File.separator + "METrackUninstall.properties";
	/**
	 * One formatter shared by every caller; convertToMETrackerTimestamp sets it to GMT before each
	 * use.
	 */
	private static final SimpleDateFormat TRACKER_TIME_FORMAT = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

	/**
	 * Reads server type, database type, edition and build number into the static fields; when a
	 * file exists but lacks a key, the getProperty default is used, for example "pgsql" or "NORM".
	 */
	private static void init(){
		try{

			// Load the Server Properties which contains the Server Specific Details
			Properties serverProps = new Properties();
			File serverPropertiesFile = new File(PRODUCT_HOME+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties");
			if(serverPropertiesFile.exists()){
				FileInputStream in = new FileInputStream(serverPropertiesFile);
				try{
					serverProps.load(in);
				}finally{
					in.close();
				}
			}
			// An empty or missing file leaves the fields at their previous values instead of
			// applying the defaults.
			if(serverProps != null && ! serverProps.isEmpty()){
				dbType = serverProps.getProperty("am.dbserver.type","pgsql");
				serverType = serverProps.getProperty("am.server.type","NORM");
				isPlugin = "PlugIn".equalsIgnoreCase(serverProps.getProperty("am.edition.type","NA"));
			}

			// Load the About Properties so that can get the Build Information from that
			Properties abouProps = new Properties();
			File aboutPropertiesFile = new File(PRODUCT_HOME+File.separator+".."+File.separator+"conf"+File.separator+"About.properties");
			if(aboutPropertiesFile.exists()){
				FileInputStream in = new FileInputStream(aboutPropertiesFile);
				try{
					abouProps.load(in);
				}finally{
					in.close();
				}
			}
			if(abouProps != null && ! abouProps.isEmpty()){
				buildNumber = abouProps.getProperty("product.build.number","-");
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 *
	 * Method to write the properties to METrackUninstall.properties file
	 * Installed Date, OS, DB Details, IsPlugin, ProductEdition, BuildNumber, ServerStartedAtleastOnce, WebConsoleOpened, LoginClicked, LoginSuccess, FirstStartupFailureTime, FirstStartupFailureReason, LastStartupFailureTime, LastStartupFailureReason
	 *
	 * @param reason
	 */
	public static void writeUninstallProps(String reason){
		// Delegates with empty props, so the failure time falls back to the current time, and with
		// a false success flag, so a non-null reason is recorded as a failed startup.
		writeUninstallProps(new Properties(), reason, false);
	}

	public static void writeUninstallProps(String reason, Boolean isSuccessfullyStarted){
		writeUninstallProps(new Properties(), reason, isSuccessfullyStarted);
	}

	/**
	 * For an action other than the startup (e.g. "Shutdown"), the installation details are refreshed and
	 * a failed action is recorded as Last&lt;action&gt;FailureTime / Last&lt;action&gt;FailureReason.
	 */
	public static void writeUninstallProps(String reason, Boolean isSuccessful, String action){
		// A null or "Startup" action is sent to the startup path, where reason and success flag
		// feed the startup failure fields.
		if(action == null || "Startup".equalsIgnoreCase(action)){
			writeUninstallProps(reason, isSuccessful);
			return;
		}
		// Passing a null reason refreshes installation details and defaults without touching any
		// startup failure fields.
		writeUninstallProps(new Properties(), null, isSuccessful);
		// A successful action or a missing reason writes nothing more; only a failure with a
		// reason adds the action-specific keys.
		if(reason == null || isSuccessful){
			return;
		}
		try{
			Properties uninstallProps = new Properties();
			FileInputStream in = new FileInputStream(TRACKER_UNINSTALL_FILE);
			try{
				uninstallProps.load(in);
			}finally{
				in.close();
			}
			// Key names are built from the action, so "Shutdown" produces LastShutdownFailureTime
			// and LastShutdownFailureReason; only a "Last" pair is kept for non-startup actions.
			uninstallProps.setProperty("Last" + action + "FailureTime", convertToMETrackerTimestamp(System.currentTimeMillis()));
			uninstallProps.setProperty("Last" + action + "FailureReason", reason);
			// The cache is replaced before the write so later single-key updates start from these
			// values.
			uninstallMeProps = uninstallProps;
			FileOutputStream out = new FileOutputStream(TRACKER_UNINSTALL_FILE);
			try{
				uninstallProps.store(out, "Properties for ME Track Uninstall Uploads");
			}finally{
				out.close();
			}
		}catch (Exception e) {
			System.out.println("TrackerUninstallUtil :: writeUninstallProps() :: Exception while writing the " + action + " details in METrackUninstall.properties. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Only the StartupFailureTime entry of props is read, as an override for the failure
	 * timestamp; all other entries are ignored.
	 */
	public static void writeUninstallProps(Properties props, String reason, Boolean isSuccessfullyStarted){

		if(!isInitialized){
			init();	// Initialize buildNumber, dbType, serverType
		}

		Properties uninstallProps = new Properties();

		// Failure time in the format dd-MMM-yyyy HH:mm:ss, failureTime to be similar to other MEtrack log time
		String failureTime = "";
		String failureReason = "";
		String failureDetails = "";

		// With a null reason all three failure values stay empty, so neither First nor Last
		// failure keys are changed and FailureDetails is not set.
		if(reason != null){
			failureReason = reason;
			failureTime = props.getProperty("StartupFailureTime", convertToMETrackerTimestamp(System.currentTimeMillis()));
			failureDetails = getStartupLogsDetails();		// Collects the startup failure logs in StartupLogs.txt and add that in METrackUninstall.properties file
		}

		try{
			// Default Values Set
			uninstallProps.setProperty("WebConsoleOpened", NO);
			uninstallProps.setProperty("LoginSuccess", NO);
			uninstallProps.setProperty("LoginClicked", NO);
			uninstallProps.setProperty("ServerStartedAtleastOnce", NO);

			File propFile = new File(TRACKER_UNINSTALL_FILE);
			if(! propFile.exists()){
				propFile.createNewFile();
				// A new file always gets the First failure keys, which hold empty strings when
				// there is no reason.
				uninstallProps.putAll(getInstallationProps());
				uninstallProps.setProperty("FirstStartupFailureTime", failureTime);
				uninstallProps.setProperty("FirstStartupFailureReason", failureReason);
			}else{
				FileInputStream in = new FileInputStream(propFile);
				try{
					uninstallProps.load(in);
				}finally{
					in.close();
				}
				// Installation details are put after loading so the file always reflects the
				// current build, database, edition, OS and plugin flag.
				uninstallProps.putAll(getInstallationProps());

				// The First failure pair is overwritten only while the server has never started
				// and this attempt failed, so it keeps describing the failures before the first
				// successful start.
				if(reason!=null && uninstallProps.getProperty("ServerStartedAtleastOnce").equals(NO) && !isSuccessfullyStarted){	// If the Startup fails at 1st time, updte respective values (First Startup failure time/First Startup failure Reason)
					uninstallProps.setProperty("FirstStartupFailureTime", failureTime);
					uninstallProps.setProperty("FirstStartupFailureReason", failureReason);
				}
			}

			// InstalledDate is filled only when absent or empty, so the first value found is kept
			// across later writes.
			if(uninstallProps.getProperty("InstalledDate") == null || "".equals(uninstallProps.getProperty("InstalledDate"))){	// Populate Installed Date if it is empty once only
				uninstallProps.setProperty("InstalledDate", getInstalledDate());
			}

			// The Last failure pair is updated on every failed attempt that has a reason.
			if(reason != null && ! isSuccessfullyStarted){
				uninstallProps.setProperty("LastStartupFailureTime", failureTime);
				uninstallProps.setProperty("LastStartupFailureReason", failureReason);
			}

			// FailureDetails is replaced only when new log text exists; otherwise the earlier
			// saved text is kept.
			if(failureDetails != null && ! "".equals(failureDetails)){
				// Adding the file logs into uninstallProps
				uninstallProps.setProperty("FailureDetails", failureDetails);
			}

			if(uninstallProps.getProperty("MachineInstalledInAD") == null)
			{
				// The Windows check comes first, so the shell commands in isADServer only run on
				// Windows; the result is computed once and then read from the file.
				String isMachineInstalledInAD = (((System.getProperty(("os.name")).trim().toLowerCase(Locale.ENGLISH).indexOf("windows")) >= 0) && isADServer()) ? YES : NO;
				uninstallProps.setProperty("MachineInstalledInAD", isMachineInstalledInAD);
			}

			// The cache is set before the write, so it holds these values even if storing them
			// fails.
			uninstallMeProps = uninstallProps;	// Assign it to get reused without reading from file once again

			FileOutputStream out = new FileOutputStream(TRACKER_UNINSTALL_FILE);
			try{
				uninstallProps.store(out, "Properties for ME Track Uninstall Uploads");
			}finally{
				out.close();
			}
		}catch (Exception e) {
			System.out.println("TrackerUninstallUtil :: writeUninstallProps() :: Exception while writing the details in METrackUninstall.properties. Error Message: " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 *
	 * Method to provide properties with basic details like Database, OS, BuildNumber, Product Edition
	 * @return
	 */
	public static Properties getInstallationProps(){
		// Uses the static fields as init left them; if init has not run, build number and database
		// are empty and the edition is "Professional".
		Properties toReturn = new Properties();
		try{
			toReturn.setProperty("BuildNumber", buildNumber);	// Add BuildNumber
			toReturn.setProperty("Database", dbType);	// Add DataBase Type
			// This call also sets isMAS when serverType is "MAS".
			toReturn.setProperty("ProductEdition", getProductEditionProp(serverType));	// Add Product Edition information
			toReturn.setProperty("OS", System.getProperty("os.name"));	// Add OS Information
			toReturn.setProperty("IsPlugin", String.valueOf(isPlugin));	// Is PlugIn or not.
		}catch(Exception e){
			System.out.println("TrackerUninstallUtil :: getInstallationProps() :: Exception while getting the basic installation details. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 *
	 * Method to get the product edition for the given server type
	 * @param serverType
	 * @return
	 */
	public static String getProductEditionProp(String serverType){
		// Any unrecognised type, including an empty one, maps to "Professional"; a null type makes
		// the string switch throw, which is caught, and the initial "Professional" is returned.
		String serverEdition = "Professional";
		try{
			switch(serverType){
			case "AAM" :
				serverEdition = "Enterprise";
				break;
			case "MAS" :
				serverEdition = "Enterprise";
				isMAS = true;
				break;
			case "Cloud":
				serverEdition = "Cloud";
				break;
			default :
				serverEdition = "Professional";
			}
		}catch(Exception ex){
			System.out.println("TrackerUninstallUtil :: getProductEditionProp() :: Exception while getting the product edition details. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
		return serverEdition;
	}

	/**
	 * Method to fetch the installed date
	 * @return
	 */
	public static String getInstalledDate(){
		// The timestamp comes from customerInfo.txt's modification time, then
		// ManagementServer.jar's, and from the current time if neither exists.
		String installedDate = null;
		try{
			long lastModifiledTime = System.currentTimeMillis();
			File file = new File(PRODUCT_HOME + File.separator+"blog"+File.separator+"customerInfo.txt");	//NO I18N
			if(file.exists()){
				lastModifiledTime = file.lastModified();
			}else{
				file = new File(PRODUCT_HOME + File.separator+"classes"+File.separator+"ManagementServer.jar");	//NO I18N
				if(file.exists()){
					lastModifiledTime = file.lastModified();
				}
			}
			installedDate = convertToMETrackerTimestamp(lastModifiledTime);
		}catch(Exception ex){
			System.out.println("TrackerUninstallUtil :: getInstalledTime() :: Exception occurred while collecting the Installed Date. Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		return installedDate;
	}

	/**
	 *
	 * Method to convert any timestamp to ME Tracker Time format, in String, example 11-Jul-2017 10:15:30
	 * @param timeInMilliSec
	 * @return
	 */
	public static String convertToMETrackerTimestamp(long timeInMilliSec){
		// The raw millisecond count is the fallback: if formatting throws, 1500 is returned as
		// "1500".
		String toReturn = String.valueOf(timeInMilliSec);
		try{
			Date date = new Date(timeInMilliSec);
			// Timestamps are formatted in GMT, so values match across machines whatever their
			// local time zone.
			TRACKER_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
			toReturn = TRACKER_TIME_FORMAT.format(date).toString() ;
		}catch(Exception ex){
			System.out.println("TrackerUninstallUtil :: convertToMETrackerTimestamp() :: Exception occurred while converting to the ME Tracker Timestamp. Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		return toReturn;
	}

	/**
	 *
	 * Method to write the properties file with updated properties.
	 * @param metrackProp
	 */
	public static void updateMeTrackUninstallProps(Properties metrackProp){
		try{
			if( metrackProp != null){
				// The cache is replaced even if the write below fails, so memory and file can
				// differ after an error.
				uninstallMeProps = metrackProp;	// On writing, assign it to uninstallMeProps so that can refresh from the object than reading from file again.
				FileOutputStream out = new FileOutputStream(TrackerUninstallUtil.TRACKER_UNINSTALL_FILE);
				try{
					metrackProp.store(out, "Properties for ME Track Uninstall Uploads");
				}finally{
					out.close();
				}
			}
		}catch(Exception ex){
			System.out.println("TrackerUninstallUtil :: updateMeTrackUninstallProps() :: Exception occurred while updating the METrackUninstall properties file. Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 *
	 * Method to load the METrackUninstall.properties file
	 * @return
	 */
	public static Properties loadMeTrackUninstallProps(){
		// Loads the file only on first use; if the file is absent an empty Properties object is
		// cached and returned. Later calls return the same object without reading the file again.
		if(uninstallMeProps == null){
			uninstallMeProps = new Properties();
			try{
				File propFile = new File(TRACKER_UNINSTALL_FILE);
				if(propFile.exists()){
					FileInputStream in = new FileInputStream(propFile);
					try{
						uninstallMeProps.load(in);
					}finally{
						in.close();
					}
				}
			}catch(Exception e){
				System.out.println("TrackerUninstallUtil :: loadMeTrackUninstallProps() :: Exception occurred while loading the METrackUninstall properties file. Error Message :: "+e.getMessage());
				e.printStackTrace();
			}
		}
		return uninstallMeProps;
	}

	/**
	 *
	 * Method to update the particular key to YES, in METrackUninstall.properties file
	 * @param key
	 */
	public static void updateTrackerUninstallFile(String key){
		try{
			Properties metrackProp = loadMeTrackUninstallProps();

			// Only an absent key or "No" is changed to "Yes"; any other value is left alone, so
			// repeated calls cause no extra writes.
			if(metrackProp.getProperty(key) == null || metrackProp.getProperty(key).equals(NO)){
				metrackProp.setProperty(key, YES);
				updateMeTrackUninstallProps(metrackProp);
			}
		}catch(Exception ex){
			System.out.println("TrackerUninstallUtil :: updateTrackerUninstallFile() :: Exception while updating the basic METrackUninstall.properties file. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
	}

	public static void updateDataPushStatus(boolean status) {
		try{
			// On a MAS server, once detected by getProductEditionProp, the enabled flag is never
			// written.
			if(isMAS) {
				return;
			}

			Properties metrackProp = loadMeTrackUninstallProps();
			String dataPushStatus = String.valueOf(status);
			// The stored text is compared case-insensitively, so a stored "TRUE" with status true
			// causes no rewrite.
			if(metrackProp.getProperty("enabled") == null || ! metrackProp.getProperty("enabled").equalsIgnoreCase(dataPushStatus)) { //enabled is the property name
				metrackProp.setProperty("enabled", dataPushStatus);
				updateMeTrackUninstallProps(metrackProp);
			}
		}catch(Exception ex){
			System.out.println("TrackerUninstallUtil :: updateDataPushStatus() :: An exception occurred while updating the data push status. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
	}

	public static void updateDidValue(String did) {
		try{
			Properties metrackProp = loadMeTrackUninstallProps();
			// A did is stored only when none or an empty one is present; an existing value is
			// never replaced.
			if(metrackProp.getProperty("did") == null || "".equalsIgnoreCase(metrackProp.getProperty("did"))) {
				metrackProp.setProperty("did", did);
				updateMeTrackUninstallProps(metrackProp);
			}
		}catch(Exception ex){
			System.out.println("TrackerUninstallUtil :: updateDidValue() :: An exception occurred while updating the did value. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Method to Fetch Logs from /logs/StartupLogs.txt while failure occurred and move those logs to METrackUninstall.properties file.
	 * @return
	 */
	public static String getStartupLogsDetails(){
		// Joins every line of StartupLogs.txt with a "." after each, so lines "a" and "b" give
		// "a.b."; a missing file gives an empty string.
		BufferedReader br = null;
		StringBuffer logPrint = new StringBuffer();
		try{
			File startupLogFile = new File(PRODUCT_HOME + File.separator+"logs"+File.separator+"StartupLogs.txt");


			if(startupLogFile.exists()) {
				br = new BufferedReader(new FileReader(startupLogFile));

				String line = null;
				while((line = br.readLine())!=null) {
					logPrint.append(line).append(".");
				}
			}
		}catch(Exception ex){
			System.out.println("TrackerUninstallUtil :: getStartupLogsDetails() :: An exception occurred while moving the StartupLogs.txt Logs prints to METrackUninstall.properties file. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}finally {
			try {
				if(br != null){
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return logPrint.toString();
	}


	/**
	 * Returns true when either the nltest domain controller listing or the logon server fallback
	 * adds at least one entry to the map.
	 */
	public static synchronized boolean isADServer()
	{
		try
		{
			Map<String,Object> domainControllerMap = new HashMap<>();
			// The domain name comes from the primary DNS suffix; an empty suffix still runs nltest
			// with nothing after the colon.
			String[] commandLineArray = {"CMD", "/C", "nltest /dclist:" + getDnsSuffixWindows().trim()};
			String tempStringArray[];
			List<String> tempList = new ArrayList<String>();
			Properties prop = executeCommand(commandLineArray);
			for (String tempString : prop.getProperty("output").split("\n"))
			{
				// Only lines marked "[DS]" are used; the text before that marker names the
				// controller, and a "[PDC]" marker before it marks the primary.
				if (tempString.contains("[DS]"))
				{
					tempStringArray = tempString.split("\\[DS]");
					if (tempStringArray[0].contains("[PDC]"))
					{
						// For the line "DC1 [PDC] [DS] ...", the part before "[DS]" is "DC1 [PDC]
						// " and the name kept is "DC1".
						String primaryDomainController = tempStringArray[0].split("\\[PDC]")[0].trim();
						domainControllerMap.put("Primary DomainController", primaryDomainController);
					}
					else
					{
						tempList.add(tempStringArray[0].trim());
					}
				}
			}
			if (!tempList.isEmpty())
			{
				domainControllerMap.put("Domain Controllers", tempList);
			}

			if(!domainControllerMap.containsKey("Primary DomainController"))
			{
				String primaryDomainController = null;
				// Fallback when no primary was listed: reads the logon server variable, which the
				// shell echoes literally when it is undefined, so that text is skipped.
				commandLineArray = new String[]{"CMD", "/C", "echo %logonserver%"};
				prop = executeCommand(commandLineArray);
				for(String tempString : prop.getProperty("output").split("\n"))
				{
					if(tempString.length() > 1 && !tempString.equalsIgnoreCase("%logonserver%"))
					{
						// Drops the first two characters of the echoed value, so "\\DC1" becomes
						// "DC1"; the last qualifying line wins.
						primaryDomainController = tempString.substring(2);
					}
				}
				// A logon server that is this machine's own host name is not counted, compared
				// without regard to case.
				if(primaryDomainController != null && ! primaryDomainController.toUpperCase().equalsIgnoreCase(InetAddress.getLocalHost().getHostName().toUpperCase()))
				{
					domainControllerMap.put("Primary Domain Controller", primaryDomainController);
				}
			}
			if(!domainControllerMap.isEmpty())
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			System.out.println("TrackerUninstallUtil :: isADServer() :: Exception while checking APM whether APM Installed machine is an AD Server. Error Message: " + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	private static String getDnsSuffixWindows ()
	{
		String dnsSuffix = "";

		try
		{
			// Filters ipconfig output to the "Primary Dns Suffix" line; its value is the text
			// after the first colon.
			String[] commandLineArray = {"CMD", "/C", "ipconfig /all | findstr /C:\"Primary Dns Suffix\""};
			Properties prop = executeCommand(commandLineArray);

			String tempString = prop.getProperty("output");
			if (tempString != null && !tempString.equalsIgnoreCase(""))
			{
				String[] tempArray = tempString.split(":");
				if (tempArray.length > 0)
				{
					dnsSuffix = tempArray[1].trim();
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("TrackerUninstallUtil :: getDnsSuffixWindows() :: Exception while getting DNS Suffix for the windows. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
		return dnsSuffix;
	}

	/**
	 * Runs a command with stderr merged into stdout and returns its exit code under "exitCode" as
	 * an Integer, plus its trimmed output under "output" with lines joined by "\n".
	 */
	private static Properties executeCommand(String[] cmdArr) throws Exception
	{
		Process process = null;
		Properties toReturn = new Properties();

		try
		{
			ProcessBuilder pb = new ProcessBuilder(cmdArr);
			pb.redirectErrorStream(true);
			final Date startDate = new Date();
			process = pb.start();
			// Closing the process input at once means a command that waits for input sees end of
			// input instead of blocking.
			process.getOutputStream().close();
			final StringBuilder commandOutput = new StringBuilder();
			StringBuilder buffer = new StringBuilder();
			for(String cmd : cmdArr)
			{
				buffer.append(cmd).append(" ");
			}
			final String command = buffer.toString();
			final InputStreamReader ips = new InputStreamReader(process.getInputStream(), "UTF-8");    // NO I18N
			// A separate thread drains the output while the process runs, so waitFor below can
			// return even when the output is large.
			Thread cmd = new Thread()
			{
				@Override
				public void run()
				{
					Scanner sc = null;
					try
					{
						sc = new Scanner(new BufferedReader(ips));
						// The first line is appended without a separator so that lines are joined
						// by "\n" with no leading newline.
						if (sc.hasNextLine())
						{
							commandOutput.append(sc.nextLine());
						}
						while (sc.hasNextLine())
						{
							commandOutput.append("\n").append((sc.nextLine()));
						}
					}
					catch (Exception ex)
					{
						System.out.println("TrackerUninstallUtil :: executeCommand() :: Exception while reading output for the command: "+command+" :: Error Message: "+ex.getMessage());
						ex.printStackTrace();
					}
					finally
					{
						try
						{
							if (sc != null)
							{
								sc.close();
							}
							if(ips != null)
							{
								ips.close();
							}
						}
						catch (Exception ex)
						{
							System.out.println("TrackerUninstallUtil :: executeCommand() :: Exception while closing Scanner. Error Message: "+ex.getMessage());
							ex.printStackTrace();
						}
					}
				}
			};
			cmd.start();
			// Blocks until the process exits; the reader thread may still be draining output
			// afterwards.
			toReturn.put("exitCode",process.waitFor());

			// The five-second limit counts from startDate, set before the process started, so time
			// spent in waitFor counts toward it.
			int timeout = 5000;
			while (cmd.isAlive())
			{
				try
				{
					Thread.sleep(10);
				}
				catch (Exception ex)
				{
					System.out.println("TrackerUninstallUtil :: executeCommand() :: Exception while reading output for the command: "+command+" :: Error Message: "+ex.getMessage());
					ex.printStackTrace();
				}
				Date currentDate = new Date();
				// When the limit is passed the reader is interrupted and whatever output was
				// already collected is returned.
				if (currentDate.getTime() > (startDate.getTime() + timeout))
				{
					System.out.println("TrackerUninstallUtil :: executeCommand() :: Timed out. Thread interrupted for the command: "+command);
					cmd.interrupt();
					break;
				}
			}
			toReturn.setProperty("output", commandOutput.toString().trim());
		}
		finally
		{
			// The process is destroyed on every path, including when starting it or waiting for it
			// throws.
			if (process != null)
				process.destroy();
		}

		return toReturn;
	}

}
