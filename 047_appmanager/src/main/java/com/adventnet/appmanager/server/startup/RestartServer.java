/*
 * Restarts the server from a separate JVM. It sends standard output to a timestamped log file,
 * runs the shutdown script and waits for it, sleeps for the given delay, then runs the start
 * script. On Windows, when the rename flag is set, it first removes the tray icon and renames the
 * log folder aside. Each external command goes through processHandle, which copies the child's
 * output into that log and waits for the child to exit. The finally block closes the log, moves it
 * to ../logs and exits.
 */
package com.adventnet.appmanager.server.startup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class RestartServer {
	private static final SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS");
	public static void main(String[] args) throws Exception
	{
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("dd_MMM_yyyy_HH_mm_ss");
		// The name is Restart_ plus the start time in dd_MMM_yyyy_HH_mm_ss form. The same date
		// value later names the renamed log folder, so the two share a timestamp.
		String restartLogFileName = "Restart_"+sdf.format(date)+".txt";
		// This path is relative to the working directory. If ./logs is missing, the
		// FileOutputStream below throws before the try, so main fails without restarting anything
		// or reaching the finally block.
		String loggingDirectory = "."+File.separator+"logs"+File.separator+restartLogFileName;
		File startLogOutFile = new File(loggingDirectory);
		FileOutputStream outStream = new FileOutputStream(startLogOutFile);
		// Only println(String) is overridden, so only those lines get the timestamp prefix; other
		// print calls write without it.
		System.setOut(new PrintStream(outStream){
			public void println(String msg){
				super.print("["+LOG_TIME_FORMAT.format(new Date())+"] :  ");
				super.println(msg);
			}
		});
		System.setOut(System.out);
		Boolean renameLogs = true;
		try{
			System.out.println("Restart Process starts");
			printSystemProperties(System.getProperties());
			// args[0] is the delay in seconds and args[1] the rename flag; a missing argument
			// throws into the catch below. The delay is only parsed at the sleep, after shutdown
			// has already run.
			String StartupDelay = args[0];
			renameLogs = Boolean.parseBoolean(args[1]);
			
			Boolean isWindows = System.getProperty("os.name").toLowerCase().contains("windows");

			String shutDownCmd = "sh  ../shutdownApplicationsManager.sh -force";
			if (isWindows) {
				shutDownCmd = "cmd /C ..\\shutdownApplicationsManager.bat -force";
			}
			System.out.println("Shutdown Command :: "+shutDownCmd);
			Process shutDownProcess = Runtime.getRuntime().exec(shutDownCmd);
			processHandle(shutDownProcess);

			System.out.println("Shutdown Process Completed");
			System.out.println("Making Thread Sleep for "+StartupDelay+" seconds");
			// For example "30" becomes 30000 ms. A value above 2147483 overflows int, and the
			// negative product makes Thread.sleep throw.
			Thread.sleep(Integer.parseInt(StartupDelay) * 1000);
			System.out.println("Thread Sleep Completed");
			if (renameLogs && isWindows) {
				String trayIconCmd = "cmd /C ..\\bin\\AppManagerTrayIcon.exe -r";
				System.out.println("Tray Icon Remove Command :: "+trayIconCmd);
				Process trayIconProcess = Runtime.getRuntime().exec(trayIconCmd);
				processHandle(trayIconProcess);

				System.out.println("Process to remove Tray Icon completed");
				File serverPropertiesPath = new File(".."+File.separator+"conf"+File.separator+"AMServer.properties");
				String logsDirectory = "..\\logs";
				// The default ..\logs is kept when the properties file is absent or unreadable, or
				// has no am.log.dir entry. Slashes are turned into backslashes for cmd.
				if(serverPropertiesPath.exists()){
					FileInputStream amfis = null;
					Properties amprops = new Properties();
					try{
						amfis = new FileInputStream(serverPropertiesPath);
						amprops.load(amfis);
						logsDirectory = amprops.getProperty("am.log.dir", "..\\logs");
						logsDirectory = logsDirectory.replace("/", "\\");
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						if(amfis != null){
							try{
								amfis.close();
							}catch(Exception e){
							}
						}
					}
				}
				String oldLogName = "logs_"+sdf.format(date);
				// ren takes only the new name, so the folder is renamed in place, within its
				// parent, to logs_ plus the start timestamp.
				String logRenameCmd = "cmd /C ren "+logsDirectory+" "+oldLogName;
				System.out.println("Log Rename Command :: "+logRenameCmd);
				Process logRenameProcess = Runtime.getRuntime().exec(logRenameCmd);
				processHandle(logRenameProcess);

				// Success is judged by whether the log folder still exists, not by the exit code of ren.
				File logFilePath = new File(logsDirectory);
				if(!logFilePath.exists()){
					System.out.println("Log folder rename successfully completed :: Old Log folder name :: "+oldLogName);
					// Recreates an empty folder at the original path so the restarted server has a
					// log directory.
					logFilePath.mkdirs();
				}else{
					System.out.println("Failed to rename Log folder :: "+logRenameCmd);
				}
			}
			String startCmd = "nohup sh ../startApplicationsManager.sh &";
			if (isWindows) {
				startCmd = "cmd /C ..\\startApplicationsManager.bat";
			}
			System.out.println("Start Command :: "+startCmd);
			Process startProcess = Runtime.getRuntime().exec(startCmd);
			processHandle(startProcess);
			System.out.println("Restart Process Succesfully completed");
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("Problem in Restaring process " + e.getMessage());
		}finally{
			outStream.flush();
			outStream.close();
			if (System.getProperty("os.name").toLowerCase().contains("windows")) {
				String logMoveCmd = "cmd /C move "+loggingDirectory+" ..\\logs";
				Process logMoveProcess = Runtime.getRuntime().exec(logMoveCmd);
				logMoveProcess.waitFor();
			} else {
				startLogOutFile.renameTo(new File(".."+File.separator+"logs", restartLogFileName));
			}
			// The exit status is 0 whether or not the restart succeeded.
			System.exit(0);
		}
	}

	public static void printSystemProperties(Properties props) {
		System.out.println("<========================= System details starts =========================>");
		Enumeration<?> enu = props.propertyNames();
		while (enu.hasMoreElements()) {
			String name = enu.nextElement().toString();
			String value = (String) props.getProperty(name);
			System.out.println(name + " = " + value);
		}
		System.out.println("<========================= System details Ends =========================>");
		System.out.println("");
	}

	/**
	 * Stderr is drained on a second thread while this thread reads stdout, so neither pipe fills
	 * and stalls the child. The buffered stderr lines are printed only after stdout ends, so they
	 * follow all stdout lines rather than being interleaved.
	 */
	public static void processHandle( Process process) throws Exception{
		String strOut = null;
		String strErr = null;
		final BufferedReader brErr = new BufferedReader (  new InputStreamReader( process.getErrorStream ()));
		final List<String> errLines = new ArrayList<String>();
		Thread errReader = new Thread() {
			public void run() {
				try {
					String line;
					while ( ( line = brErr.readLine() ) != null ) {
						errLines.add(line);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		errReader.start();
		//processing normal output (if any)
		BufferedReader brOut = new BufferedReader ( new InputStreamReader( process.getInputStream ()));
		while (  ( strOut = brOut.readLine( ) ) != null )
		{
			System.out.println ( strOut ) ;
		}
		//processing error output (if any)
		errReader.join();
		for (int i = 0; i < errLines.size(); i++)
		{
			strErr = errLines.get(i);
			System.out.println ( strErr );
		}
		// wait for the process to terminate
		process.waitFor();
	}
}
