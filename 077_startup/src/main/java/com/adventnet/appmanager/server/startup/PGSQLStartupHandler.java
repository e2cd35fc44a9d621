/*
 * Finds a PostgreSQL server left running from an earlier start of the bundled install and stops
 * it, and can also show an HTML error page and exit when the pg_wal folder is missing. The
 * constructor, reached only through getInstance, reads the OS and the port, then builds every path
 * from the webnms.rootdir property: with /opt/app the server home is /opt/app/pgsql, the data
 * directory /opt/app/pgsql/data/amdb and the page /opt/app/html/errorPage.html.
 * checkPGSQLStartUpIssues runs isPostgresRunning and, when it reports true, calls
 * handlePgsqlIssue, which calls stopPGSQLServer. The paths are static fields that other methods
 * read, so the constructor must run before any of them.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.util.DBParamsParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class PGSQLStartupHandler {

	/**
	 * Decides between pg_ctl.exe with quoted paths and plain pg_ctl, between xdg-open and cmd, and
	 * whether the ps scan in getPostgresPid runs at all.
	 */
	private boolean isWindows = true;
	private static String pgsqlPath;  // pgsql path
	private static String filePath;
	private static String dataDir;  // data directory path
	/**
	 * Stays 0 when the port can't be read; it is used only in log output.
	 */
	private int pgPort = 0;
	private static PGSQLStartupHandler pgsqlStartupHandler = null;

	//to show error page
	private final int pgsqlPermissionDenied = 1001;
	/**
	 * Each code is passed to getErrorMessage to pick the text that goes on the error page.
	 */
	private final int pgsqlAccountUnavailable = 1002;
	private final int pgsqlAntivirusException = 1003;
	private final int pgsqlWALNotFound = 1004;

	//Private constructor
	private PGSQLStartupHandler(){

		// The steps run in order, and one exception skips the rest, leaving dataDir and filePath
		// null.
		try {

			checkwindows();
			getPGSQLParams();
			getPgsqlPath(); // get pgsql path
			dataDir = pgsqlPath + File.separator + "data"+File.separator+"amdb"; // get pgsql data directory path

			filePath = System.getProperty("webnms.rootdir") + File.separator + "html" + File.separator + "errorPage.html";

		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static PGSQLStartupHandler getInstance() {
		if(pgsqlStartupHandler == null) {
			pgsqlStartupHandler = new PGSQLStartupHandler();
		}
		return pgsqlStartupHandler;
	}

	// get pgsql port from database_params.conf
	public void getPGSQLParams()
	{
		String databaseparamasconf = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "database_params.conf";

		try
		{
			DBParamsParser dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
			String driverurl = dbpp.getURL();

			Properties prop = AMAutomaticPortChanger.parseURL(driverurl);
			// A URL with no parsable PORT throws NumberFormatException, which this catch doesn't
			// handle; the constructor's catch takes it, so the path setup that follows never runs.
			this.pgPort = Integer.parseInt(prop.getProperty("PORT"));

		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	private void getPgsqlPath() {
		pgsqlPath = System.getProperty("webnms.rootdir") + File.separator + "pgsql";// pgsql home path
	}

	private void checkwindows() {
		String osName = System.getProperty("os.name");
		// The os.name prefix is checked in both cases.
		this.isWindows = osName.startsWith("Windows") || osName.startsWith("windows");
	}

	/**
	 * To check whether PGSQL partial startup happened or not
	 */
	public void checkPGSQLStartUpIssues()
	{
		StartUtil.printStr("Pgsql startup issues checking process initiated....");
		// With a null dataDir nothing is logged and no check is done.
		if(dataDir!= null && new File(dataDir).exists()) {  // check the data directory is present or not
			boolean isPostgresRunning = isPostgresRunning();

			StartUtil.printStr("POSTGRES STARTUP ISSUES: isPostgresRunning() " + (isPostgresRunning ? isPostgresRunning + " on Port: "+this.pgPort : isPostgresRunning));
			if(isPostgresRunning) {
				// Passing false skips the watchdog message, so this simply stops the server.
				handlePgsqlIssue(false);
			}else {
				StartUtil.printStr("POSTGRES STARTUP ISSUES: Partial postgres process is not running...");
			}
		}else if (dataDir!= null)
		{
			StartUtil.printStr("PGSQLStartupHandler.checkPGSQLStartUPIssues() : PGSQL data directory not found : " + dataDir);
		}
	}

	private void checkFailureCases() {
		boolean issueFound = false;
		HashMap<String, String> issueActionDetails = null;
		//Check for WAL folder missing
		boolean isWalFolderMissing = isWALFolderMissing();
		if (isWalFolderMissing) {
			issueActionDetails = new HashMap<String, String>();
			int errorCode = pgsqlWALNotFound;
			issueActionDetails.put("errorCode", errorCode + "");
			String errorMessage = getErrorMessage(errorCode);
			issueActionDetails.put("errorMessage", errorMessage);
			issueActionDetails.put("terminateApm", "true");
			issueFound = true;
		}
		if (issueFound) {
			showError(issueActionDetails);
		}

	}

	private void showError(HashMap<String, String> issueActionDetails) {
		if (issueActionDetails != null) {
			String errorMessage = issueActionDetails.get("errorMessage");

            // An empty or missing message skips the page and the log line, but the exit check
            // below still runs.
            if (errorMessage != null && !errorMessage.isEmpty()) {
				//Show error page
				createMaintenancePage(errorMessage);
				showMaintenancePage(errorMessage);

				errorMessage = removeHtmlTags(errorMessage);
				StartUtil.printStr("Unable to start the application due to PGSQL startup failure: " + errorMessage);
            }


            // The exit happens only when the value is "true" in any letter case; a missing key
            // means the process goes on.
            boolean terminateApm = "true".equalsIgnoreCase(issueActionDetails.get("terminateApm"));
			if (terminateApm) {
				//Terminate APM
				terminateApm();
			}
		}
	}

	private String getErrorMessage(int errorCode) {
		String errorMessage = "";
		switch (errorCode) {
			case pgsqlPermissionDenied:
				errorMessage = "";
			break;
			case pgsqlAccountUnavailable:
				errorMessage = "";
			case pgsqlAntivirusException:
				errorMessage = "";
			case pgsqlWALNotFound:
				// dataDir is inserted inside <b> tags, so the message is HTML and is stripped by
				// removeHtmlTags before it is logged.
				errorMessage = "Unable to start the DB server at the moment. The <b>pg_wal</b> folder is missing under <b>" + dataDir + "</b> directory.";
			break;
		}
		return errorMessage;
	}

	private void showMaintenancePage(String errorMessage) {
		boolean errorPageCreated = createMaintenancePage(errorMessage);
		// The browser is opened only after the file has been written, so it never shows a page
		// that failed to save.
		if (errorPageCreated) {
			openWebPage();
		} else {
			StartUtil.printStr("Maintenance page is not created properly...");
		}
	}

	private void terminateApm() {
		try {
			// The exit status is 0 even though startup failed.
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *  Kills the partial postmaster process and its children
	 */
	public void handlePgsqlIssue(boolean isPGSQLInRecoveryState)
	{
		if (isPGSQLInRecoveryState) {
			StartUtil.printStr("WATCHDOG PROCESS WILL BE INITIATED TO COMPLETE THE POSTGRES RECOVERY PROCESS...");
		}
		stopPGSQLServer();
	}

	//Stop pgsql server manually
	public void stopPGSQLServer() {

		// When neither the pid file nor a matching process is found, nothing is stopped and only a
		// log line is written.
		if(isPostgresRunning()) {

			StartUtil.printStr("Partial postgres process is running and stopPGSQLServer() called...");

			try
			{
				// Fast mode stops the server without waiting for clients to disconnect. A nonzero
				// exit is logged, and the pid file is left in place while a postgres of this
				// install still runs.
				String command = this.pgsqlPath + File.separator + "bin" + File.separator + "pg_ctl -D " + this.dataDir + " stop --silent -m fast";

				if (isWindows) {
					command = "\"" + this.pgsqlPath + File.separator + "bin" + File.separator + "pg_ctl.exe\" -D " + "\"" + this.dataDir  + "\"" + " stop --silent -m fast";
				}

				StartUtil.printStr("Command executed to kill pgsql server: "+ command);

        	    // waitFor blocks until pg_ctl ends, so exitValue below can be read without an
        	    // exception.
        	    Process process = Runtime.getRuntime().exec(command);
    	       	process.waitFor();
        	    if(process.exitValue()!=0) {
        	       	StartUtil.printStr("PROBLEM WHILE EXECUTING.. " +command);
        	       	if(getPostgresPid() != null) {
        	       		return;
        	       	}
        	   	}
			} catch (Exception e) {
				e.printStackTrace();
			}

  		   	try {
				// The file is removed when pg_ctl succeeded, or when it failed and no matching
				// process is left, so isPostgresRunning no longer reports true from the file
				// alone.
				if(isPidFileExists()) {
					boolean deleted = new File(this.dataDir + File.separator + "postmaster.pid").delete();
					StartUtil.printStr("Is postmaster.pid file deleted: " + deleted);
				}
			} catch (Exception e) {
				StartUtil.printStr("Problem while deleting postmaster.pid");
				return;
			}

			try {
				Thread.sleep(2000); // wait for 2 sec
			}catch(Exception e) {
				e.printStackTrace();
			}
			StartUtil.printStr("Postgres process killed successfully...");

		} else {
			StartUtil.printStr("Partial postgres process is not running");
		}
		
	}

	//Get Pid of running postgres
	public String getPostgresPid() {

		// On Windows no process scan is made, so isPostgresRunning there depends only on the
		// postmaster.pid file.
		if(isWindows) {
			return null;
		}

		// Consider a case where postgres server running status has to be identified without pid file

		String pid = null;

		// The awk filter keeps only lines whose command name is exactly postgres, and grep drops
		// zombie entries.
		String[] params = {"/bin/sh", "-c", "ps -eo pid,comm,args | grep -v 'defunct' | awk '{if ($2 == \"postgres\")  {print $0}}'"};
		ArrayList<String> shellCommand = new ArrayList<String>();
		shellCommand.add(params[0]);
		shellCommand.add(params[1]);
		shellCommand.add(params[2]);

		String homePath = System.getProperty("webnms.rootdir") + File.separator;
		ProcessBuilder processBuilder = new ProcessBuilder(shellCommand);
		processBuilder.directory(new File(homePath));

		Process process = null;
		try {

			process = processBuilder.start();
			BufferedReader buf = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String line = null;

			String pgsqlServerPath =  homePath + "pgsql";

	 		while((line = buf.readLine()) != null)
			{
				 // Matching the install path in the arguments skips postgres servers that belong
				 // to other installs; a line such as "1234 postgres /opt/app/pgsql/bin/postgres -D
				 // ..." gives "1234".
				 if(line.contains(pgsqlServerPath)) {
					pid = line.substring(0,line.indexOf(" postgres"));

					StartUtil.printStr("POSTGRES SERVER RUNNING PATH: " + pgsqlServerPath);
					StartUtil.printStr("POSTGRES SERVER PID: " + pid);
					// Only the first matching process is reported.
					break;
				}
 			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			// Closing all three streams and destroying the process releases the shell's pipes even
			// after an early break or an exception.
			if(process != null) {
				try {
					process.getInputStream().close();
					process.getOutputStream().close();
					process.getErrorStream().close();
				} catch(IOException e) {
					e.printStackTrace();
				}
				process.destroy();
			}
		}

		return pid;
	}

	public boolean isPostgresRunning() {

		boolean status = false;

		// The file check comes first, so ps runs only when no pid file exists.
		if(isPidFileExists()) {
			status =  true;
		}
		else if(getPostgresPid() != null) {
			status =  true;
		}

		return status;
	}

	//To check whether pid file exists under data directory location
	private boolean isPidFileExists() {
		try {

			if(new File(this.dataDir + File.separator + "postmaster.pid").exists()) {
				return true;
			}

		}catch(Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public boolean isWALFolderMissing()
	{
		String filePath = dataDir + File.separator + "pg_wal";
		File file = new File(filePath);
		// Only the folder's existence is tested, not its contents.
		if (!file.exists()) {
			StartUtil.printStr("PGSQLStartupHandler.isWALFolderMissing() : true");
			return true;
		}
		return false;
	}

	public boolean createMaintenancePage(String message) {

		try {
			StringBuilder htmlPage =  new StringBuilder();
			htmlPage.append("<!DOCTYPE html>\n<html>\n<head>\n<meta http-equiv='Content-Type' content='text/html' charset='utf-8'/>\n");
			htmlPage.append("<link REL='icon' HREF='../favicon.ico'>\n");
			htmlPage.append("<title>Applications Manager</title>\n");
			htmlPage.append("<style>\nbody{padding-left: 5px;\nfont-family: Arial, Helvetica, sans-serif;\n} img {width: 20%;}");
			htmlPage.append(".support-msg{\nfont-size: 14px;\n}");
			htmlPage.append("</style>\n</head>\n<body style='padding-left:5px;font-family:arial;'>\n");

			//Add product icon
			htmlPage.append("<img border='0' src='../images/am_logo.png'>\n");

			htmlPage.append("<div class='error-msg' style='padding-left:0px'>");
			//Add warning sign
			htmlPage.append("<span style='font-size:25px'>&#9888;</span>\n");
			//Add error message
			htmlPage.append("<span>\n");
			// The message is appended unescaped, so markup such as <b> in it renders as
			// formatting.
			htmlPage.append(message);
			htmlPage.append("</span>\n</div>");

			//Add support information
			htmlPage.append("</br></br>");
			htmlPage.append("<span class='support-msg'>For technical support please visit <a class='staticlinks-blue' href='https://www.vendor.example/products/applications_manager/support.html'><b><i>Applications Manager Support</i></b></a> or Mail to <a href='mailto:appmanager-support@vendor.example'><i><b>appmanager-support@vendor.example</b></i></a></span>");

			htmlPage.append("</body></html>");

			String path = filePath;

			Writer writer = null;
			OutputStream out = null;
			try {
				File file = new File(path);
				// FileOutputStream truncates any earlier page at the same path.
				out = new FileOutputStream(file);

				writer = new OutputStreamWriter(out);
				writer.write(htmlPage.toString());

			}

			catch (Exception e)
			{
				StartUtil.printStr("Error while generating maintenance page...");
				e.printStackTrace();
				// The finally block still closes the streams before false is returned.
				return false;
			}
			finally
			{
				try
				{
					if(writer != null)
					{
						// Closing the writer flushes its buffered text into the file.
						writer.close();
					}
					if(out != null)
					{
						out.close();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			return true;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	//Open the generated html page in the default browser
	private void openWebPage() {
		try {
    		String command = "xdg-open  " + filePath;
    		if(this.isWindows) {
				// cmd /c with the quoted path opens the file with the program Windows associates
				// with it.
				command = "cmd /c \"" + filePath + "\"";
			}
    	    Runtime.getRuntime().exec(command);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//remove html tags in message
  	private String removeHtmlTags(String text) {
		try
		{
			if (text == null || text.isEmpty())
			{
				return text;
			}

			// The lazy .*? removes each tag on its own, so "The <b>pg_wal</b> folder" becomes "The
			// pg_wal folder" rather than losing the text between the tags.
			text = text.replaceAll("\\<.*?\\>", "");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return text;
	}

}
