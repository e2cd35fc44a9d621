/*
 * Detects and reports start-up failures of the postgres server kept under webnms.rootdir/pgsql,
 * whose data directory is pgsql/data/amdb. The single instance reads the port from
 * conf/database_params.conf and the OS name when first created. checkPGSQLStartUpIssues stops any
 * partly running server, found by postmaster.pid or, off Windows, by ps. If nothing runs
 * afterwards, it checks for a missing pg_wal folder or does a trial pg_ctl start and stop, then
 * scans the new part of the newest server log. A recognised failure becomes an HTML error page
 * that is opened for the user and logged without tags, and then the JVM exits.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.util.DBParamsParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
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
	 * Set by checkwindows in the constructor; it picks the pg_ctl command form, the page opener,
	 * and whether ps is used to find a process.
	 */
	private boolean isWindows = true;
	
	/**
	 * Static so the paths built from it are shared by every caller; set to webnms.rootdir/pgsql by
	 * getPgsqlPath.
	 */
	private static String pgsqlPath;
	/**
	 * Static because createMaintenancePage is static and writes here; openWebPage opens the same
	 * path.
	 */
	private static String filePath = System.getProperty("webnms.rootdir") + File.separator + "html"+ File.separator +"errorPage.html" ;
	/**
	 * Stays null if the constructor fails before assigning it, and the start-up checks then do
	 * nothing.
	 */
	private static String dataDir ;
	
	/**
	 * Stays 0 until getPGSQLParams parses the URL; it is passed to pg_ctl and printed in log
	 * lines.
	 */
	private int pgPort = 0;
	
	private static PGSQLStartupHandler pgsqlStartupHandler = null;
	
	private final int pgsqlWALNotFound = 1004;
	private static final int PGSQL_RECORD_NOT_FOUND = 1005;
	
	/**
	 * Filled by parsePgsqlLogsOutput with only the log text written during the trial start, then
	 * searched by getErrorCodeOfPGSQLFailureCases.
	 */
	private String recentLogOutput = "";
		
	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes; log files of this size or larger are never read into
	 * memory.
	 */
	private static final int LOG_FILE_SIZE_LIMIT = 50 * 1024 * 1024 ; //50 MB
	
	/**
	 * Monitor shared by getLatestLogOutput, which waits on it, and WriteLogsOutput, which notifies
	 * it when reading ends.
	 */
	private Object obj = new Object();
	
	
	/**
	 * The order matters: pgsqlPath must be set before dataDir is built from it. An exception in an
	 * earlier step skips the later ones, so dataDir can stay null.
	 */
	private PGSQLStartupHandler() {
		try {
			checkwindows();
			getPGSQLParams();
			getPgsqlPath();
			dataDir = pgsqlPath+File.separator+"data"+File.separator+"amdb";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static PGSQLStartupHandler getInstance() {
		// The instance is created lazily on the first call and reused for every later one.
		if(pgsqlStartupHandler == null) {
			pgsqlStartupHandler = new PGSQLStartupHandler();
		}
		return pgsqlStartupHandler; 
	}
	
	/**
     * This method is used for to get the PGSQL port number
     * The method gets the parameter values from the database_params.conf
     */
    private void getPGSQLParams() {
    	String databaseparamasconf = System.getProperty("user.dir")+ File.separator+ "conf"+File.separator+ "database_params.conf";
    	try {
	    	// A NumberFormatException from a missing or non-numeric PORT is not an IOException, so
	    	// it is caught by the constructor instead.
	    	DBParamsParser dbpp = DBParamsParser.getInstance(new File (databaseparamasconf));
	    	String driverurl = dbpp.getURL();
			Properties prop = AMAutomaticPortChanger.parseURL(driverurl);
			pgPort = Integer.parseInt(prop.getProperty("PORT"));
    	}
    	catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    private void getPgsqlPath() {
    	// For example, a root of /opt/am gives /opt/am/pgsql, and the constructor then makes the
    	// data directory /opt/am/pgsql/data/amdb.
    	pgsqlPath = System.getProperty("webnms.rootdir")+File.separator+"pgsql";
	}
    
    private void checkwindows() {
    	 String osName = System.getProperty("os.name");
    	        // For example, "Windows 10" matches the first prefix. Every other OS name takes
    	        // the Unix branch.
    	        if (osName.startsWith("Windows") || osName.startsWith("windows")) {
    	        	isWindows = true;
    	        } else {
    	        	isWindows = false;
    	        }
    }
   
	
    /** 
     * Method to check for issues
     * when postgres process is started and WAL folder is missing.
     * If the process doesn't keep running, identify the cause and notify.
     */
    public void checkPGSQLStartUpIssues() {
		
	    // Nothing is checked unless the data directory exists, so a missing install is only
	    // logged.
	    if(dataDir != null && new File(dataDir).exists()) {
	      // A stale postmaster.pid with no live process still counts as running, so it leads to a
	      // stop attempt that removes the file.
	      boolean isPostgresRunning = isPostgresRunning();
	      StartUtil.printStr("POSTGRES STARTUP ISSUES: isPostgresRunning() " +
	    		  ((!isPostgresRunning) ? isPostgresRunning : isPostgresRunning + " on Port: " +pgPort));
	      if (isPostgresRunning) {
	    	 handlePgsqlIssue(false);
	      } else {
	    	  StartUtil.printStr("POSTGRES STARTUP ISSUES: Partial postgres process is not running...");
	      } 
	      // Checked again because stopPGSQLServer may have stopped the server. Failure analysis
	      // runs only when nothing is left running.
	      if (!isPostgresRunning()) {
	      	checkFailureCases();
	      }
	    } else {
	    	if(dataDir != null)
	    		StartUtil.printStr("PGSQLStartupHandler.checkPGSQLStartUPIssues() : PGSQL data directory not found : "+dataDir);
	    }
    	
	}
    
    /**
     * Checks the bundled postgres for start-up issues (checkPGSQLStartUpIssues) and then starts it
     * with pg_ctl when it is not running; pg_ctl waits until the server accepts connections. Nothing
     * is started when the bundled data directory does not exist.
     */
    public void startAndCheckPGSQLStartUpIssues() {
    	checkPGSQLStartUpIssues();
    	// Reached only if checkFailureCases found no failure, because a failure ends the JVM
    	// first. This also skips the start when the check left a server running.
    	if (dataDir == null || !new File(dataDir).exists() || isPostgresRunning()) {
    		return;
    	}
    	try {
    		Process startDBProcess = executePGSQLAction("start");
    		// The server started by pg_ctl keeps writing to this output, so it is read to the end.
    		WriteLogsOutput output = new WriteLogsOutput(new BufferedReader(new InputStreamReader(startDBProcess.getInputStream())), new StringBuilder());
    		// Daemon, so the reader cannot keep the JVM alive once the server it is attached to
    		// outlives this process.
    		output.setDaemon(true);
    		output.start();
    		// waitFor blocks until pg_ctl exits. The reader thread keeps draining its merged
    		// output meanwhile, so a full pipe cannot stall it.
    		int exitValue = startDBProcess.waitFor();
    		StartUtil.printStr("PGSQLStartupHandler.startAndCheckPGSQLStartUpIssues() : pg_ctl start exited with " + exitValue + " on Port: " + pgPort);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    private void checkFailureCases()  {
    	
    	boolean issueFound = false;
    	HashMap<String,String> issueActionDetails = new HashMap<>();
    	
    	// A missing pg_wal takes precedence and skips the trial start, since the server cannot
    	// start without it.
    	boolean isWalFolderMissing = isWALFolderMissing();
		if(isWalFolderMissing)
		{
			int errorCode = pgsqlWALNotFound;
			setErrorDetails(errorCode,issueActionDetails);
			issueActionDetails.put("terminateApm", "true");
			issueFound = true;
		} 
		else {
			parsePgsqlLogsOutput();        
			if ((recentLogOutput != null) && !recentLogOutput.isEmpty()) {
				// Returns -1 when no known message is in the new log text, and then no error is
				// shown.
				int errorCode = getErrorCodeOfPGSQLFailureCases();
				if (errorCode != -1) {
					setErrorDetails(errorCode, issueActionDetails);
					issueActionDetails.put("terminateApm", "true");
					issueFound = true;
					
				}
			}
		}
	 
    	// Reached only with a failure found, and then terminateApm is always requested, so
    	// showError ends the process.
    	if(issueFound)  showError(issueActionDetails);
    }
    
    private void showError(HashMap<String,String> issueActionDetails) {
    	
    	if (issueActionDetails != null) {
			
    		String errorMessage = issueActionDetails.get("errorMessage");
    		String reason = issueActionDetails.get("errorReason"); 
    		
    		// The page is built and opened only when both texts exist. The log line below is
    		// printed either way.
    		if(errorMessage != null && reason != null) {
    		 
    		createMaintenancePage(errorMessage,reason);
			openWebPage();
			
    		}
			
			// The texts hold HTML tags for the page and are stripped for the plain text log.
			errorMessage= removeHtmlTags(errorMessage);
			reason= removeHtmlTags(reason);
			
			StartUtil.printStr("PGSQL startup failure: " + errorMessage + reason);
			
			// The terminateApm flag travels in the same map as the message texts.
			if ("true".equalsIgnoreCase(issueActionDetails.get("terminateApm"))) {
				terminateApm();
			}
		} 
    }

	private void setErrorDetails(int errorCode, HashMap<String, String> issueActionDetails) {
    	
		// The same message is used for every code. Only the reason differs, and it stays null for
		// an unlisted code.
		String errorMessage = "Unable to start the database server at the moment.";
		String reason = null;
		
		switch (errorCode) {
		
		case pgsqlWALNotFound:
			reason = "Folder <b>'pg_wal'</b> not found under <b>"+dataDir+"</b> directory.</br>";
			break;
		
		case PGSQL_RECORD_NOT_FOUND:
			reason = "Could not locate a valid checkpoint record under <b>"+dataDir +File.separator + "pg_wal</b> directory.</br>";
			break;

		default:
			break;
		}
		
		issueActionDetails.put("errorMessage",errorMessage);
		issueActionDetails.put("errorReason",reason);
    }
	
	private void handlePgsqlIssue(boolean isPGSQLInRecoveryState) {
		stopPGSQLServer();	
	}
	
	private void stopPGSQLServer(){
		if (isPostgresRunning()) {
			StartUtil.printStr("Partial postgres process is running and stopPGSQLServer() called...");
			
			try {
				// The -m fast mode ends client sessions without waiting for them to disconnect
				// before stopping.
				String command = pgsqlPath + File.separator + "bin" + File.separator + "pg_ctl -D " + dataDir + " stop --silent -m fast";
				if(isWindows) {
					command = "\"" + pgsqlPath + File.separator + "bin" + File.separator + "pg_ctl.exe\" -D \"" + dataDir + "\" stop --silent -m fast";
				}
				StartUtil.printStr("Command executed to kill pgsql server: " + command);
				Process process = Runtime.getRuntime().exec(command);
				process.waitFor();
				// If pg_ctl fails but a postgres from this install is still found, the method
				// returns early so the pid file is left in place. On Windows getPostgresPid always
				// returns null, so the code goes on to delete the file.
				if(process.exitValue() != 0) {
					StartUtil.printStr("PROBLEM WHILE EXECUTING.. " + command);
					// The pid file stays while a postgres of this install still runs.
					if(getPostgresPid() != null) {
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if(isPidFileExists()) {
					boolean deleted = (new File (dataDir + File.separator + "postmaster.pid" )).delete();
					StartUtil.printStr("Is postmaster.pid file deleted: " + deleted);
				}
			} catch (Exception e) {
				StartUtil.printStr("Problem while deleting postmaster.pid");
				return;
			}	
		
			try {
				// Gives the stopped server a pause before the caller checks isPostgresRunning
				// again.
				Thread.sleep(2000);
			}  catch (Exception e) {
				e.printStackTrace();
			}
			
			StartUtil.printStr("Postgres process killed successfully...");
		} else {
			StartUtil.printStr("Partial postgres process is not running");
		}
	}
	
	private String getPostgresPid() {
		// The ps pipeline below needs a Unix shell, so on Windows only postmaster.pid can show a
		// running server.
		if(isWindows) {
			return null;
		}
		String pid = null;
		ArrayList<String> com = new ArrayList<String>();
		String pgsqlServerPath = null;
		com.add("/bin/sh");
		com.add("-c");
		// awk keeps rows whose command column is exactly postgres, and grep drops zombie entries.
		com.add("ps -eo pid,comm,args | " + "grep -v 'defunct' | "
				+ "awk '{if ($2 == \"postgres\") " + " {print $0}}'" );
			
		String homePath = System.getProperty("webnms.rootdir")+File.separator;
		
		ProcessBuilder processBuilder = new ProcessBuilder(com);
		processBuilder.directory(new File(homePath));
		Process p = null;
		try {
			p = processBuilder.start();
			BufferedReader buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = null;
			
			pgsqlServerPath = homePath+"pgsql";
			
			while ((line = buf.readLine()) != null) {			
				// We're only interested in postgres processes that are running postgres from our installation directory
				if (!line.contains(pgsqlServerPath)) 
					continue;
				
				// The pid is the text before the first " postgres". For example, "1234 postgres
				// <root>/pgsql/bin/postgres -D ..." yields "1234". Only the first matching process
				// is used.
				pid = line.substring(0, line.indexOf(" postgres"));
				StartUtil.printStr("POSTGRES SERVER RUNNING PATH: " + pgsqlServerPath);
				StartUtil.printStr("POSTGRES SERVER PID: " + pid);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (p != null) {
				try {
					p.getInputStream().close();
					p.getOutputStream().close();
					p.getErrorStream().close();
					// All three pipes are closed and the shell is waited for, so no process handle
					// is left behind.
					p.waitFor();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return pid;
		
	}
	
	private boolean isPostgresRunning() {	
		// Either sign is enough. The pid file is tried first because it needs no child process.
		if (isPidFileExists() || getPostgresPid() != null) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isPidFileExists() {
		try {
			if (!(new File(dataDir + File.separator + "postmaster.pid")).exists()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private  boolean isWALFolderMissing() {
		String filePath = dataDir + File.separator + "pg_wal";
		File file  =  new File(filePath);
		if(!file.exists()) {
			StartUtil.printStr("PGSQLStartupHandler.isWALFolderMissing() : " +true);
			return true;
		}
		return false;
		
	}
	
	 /**
	  * message and reason are inserted as raw HTML, so the tags in the reason render. The reason
	  * block is left out when the reason is null or empty.
	  */
	 public static boolean createMaintenancePage(String message , String reason) {
		 try 
		  {
		    StringBuilder htmlPage = new StringBuilder();
		    htmlPage.append("<!DOCTYPE html>\n"
		    		+ "<html>\n"
		    		+ "<head>\n"
		    		+ "<meta http-equiv='Content-Type' content='text/html' charset='utf-8'/>\n"
		    		+ "<link REL='icon' HREF='../favicon.ico'>\n"
		    		+ "<title>Applications Manager</title>\n"
		    		+ "<style>\n"
		    		+ "body{"
		    		+ "padding-left: 5px;\n"
		    		+ "font-family: Arial, Helvetica, sans-serif;\n"
		    		+ "} img {width: 20%;}");
		    htmlPage.append(".support-msg{\n"
		    		+ "font-size: 14px;\n"
		    		+ "}");
		    htmlPage.append("</style>\n"
		    		+ "</head>\n"
		    		+ "<body style='padding-left:5px;font-family:arial;'>\n");
		    htmlPage.append("<img border='0' src='../images/am_logo.png'>\n");  
			
			htmlPage.append("<div class='error-msg' style='padding-left:0px'>");
			htmlPage.append("<b><span style='font-size:25px'>&#9888;</span></b>\n");
			htmlPage.append("<span style='font-size:18px;color:#4a4848;'>");
			htmlPage.append(message);
			
			if(reason != null && !reason.isEmpty()) {
				htmlPage.append("</span></br></br><span style='padding-left:25px;font-size:18px'><b>Possible reason(s):</b></span>");
				htmlPage.append("</br></br><div class='reason' style='padding-left:25px;font-size:19px;color:#4a4848' ><span>");	
				htmlPage.append(reason);
			}
			htmlPage.append("</br></span></div>\n</div>");
			htmlPage.append("</br><span class='support-msg'>For technical support please visit "
					+ "<a class='staticlinks-blue' href='https://helpdesk.example/support.html'><b><i>Applications Manager Support</i></b></a> or Mail to "
					+ "<a href='mailto:support@helpdesk.example'><i><b>support@helpdesk.example</b></i></a></span>");
			htmlPage.append("</body></html>");
			
		    String path = filePath;
		    Writer w = null;
		    OutputStream out = null;
		    try 
		    {
		      File file = new File(path);
		      out = new FileOutputStream(file);
		      w = new OutputStreamWriter(out);
		      w.write(htmlPage.toString());
		      // The return value is kept until the finally block closes the writer. That close
		      // flushes the buffered page to the file, and closing the stream a second time is
		      // harmless.
		      return true;
		
		    } 
		    catch (Exception e) 
		    {
		    	StartUtil.printStr("Error while generating maintenance page...");
		    	e.printStackTrace();
		    }     
		    finally 
		    {
		      try {
		    	  if (w!=null) {
		    		  w.close();
		    	  }
				  if (out!=null) {
					  out.close();
				  }    	  
		      }
		      catch (Exception ex) {
		        ex.printStackTrace();
		      }
		    }
		  }
		  catch (Exception e) 
		  {
		    e.printStackTrace();
		  }
		  return false;
		 
	 }

	private void openWebPage() {
		String command ;
		try {
			command = "xdg-open  " + filePath;
			if(isWindows ) {
				// cmd /c with the quoted file path lets Windows open the page in its default
				// handler, while other systems use xdg-open.
				command = "cmd /c \""+ filePath + "\"" ;
			}
			Runtime.getRuntime().exec(command);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void terminateApm() {
		
		try {
			// System.exit does not return when it succeeds, so the catch sees only an exit refused
			// by a security manager.
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String removeHtmlTags(String str) {
		try {
			if((str == null) || str.isEmpty()) {
				return str;
			}
			// The lazy match removes each tag on its own. For example, "Folder <b>'pg_wal'</b> not
			// found" becomes "Folder 'pg_wal' not found".
			str = str.replaceAll("\\<.*?\\>", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	private StringBuilder getLatestLogOutput(File file) throws FileNotFoundException{
		StringBuilder logOutput = new StringBuilder();
		
		WriteLogsOutput wLog = new WriteLogsOutput(new BufferedReader(new FileReader(file)), logOutput);
		
		synchronized (obj) {
			// started while holding the lock so the reader cannot notify before we wait
			wLog.start();
			try {
				// wait releases the lock, so the reader can take it to notify. Once woken,
				// logOutput holds the whole file.
				obj.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return logOutput;
	}
	
	private File getLatestLogFile(String dir) {
		
		try {
			File directory = new File(dir);
			
			if (!directory.exists()) {
				return null;
			}
			
			File[] files = directory.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File file, String fileName) {
					return fileName.endsWith(".log");
				}
			});
			
			// listFiles returns null on an I/O error, and an empty array means no .log file
			// exists. Both give null.
			if ((files == null) || (files.length == 0)) {
				return null;
			}
			
			File latestUpdatedFile = files[0];
			for (int i=1; i < files.length ; i++) {
				// Strict less-than keeps the earlier file in listing order when two modification
				// times are equal.
				if( latestUpdatedFile.lastModified() < files[i].lastModified() ) {
					latestUpdatedFile = files[i];
				}
			}
			return latestUpdatedFile;
		} catch(Exception e) {
			StartUtil.printStr("Error while getting latest log file...");
		}
		return null;
	}
    
    private void parsePgsqlLogsOutput() {
    	try {
    		String logDir = pgsqlPath + File.separator + "data" + File.separator + "amdb" + File.separator + "pgsql_log";

    		File initialLogFile = getLatestLogFile(logDir);
    		StringBuilder initialLogContent = null;
    		if( initialLogFile != null ) {
    			// initialLogContent stays null for a file at or above the limit, and a same-file
    			// diff then cannot be made.
    			if(initialLogFile.length() < LOG_FILE_SIZE_LIMIT) {
    				initialLogContent = getLatestLogOutput(initialLogFile);
    			}
    		}
    		
    		// The trial start writes its failure reason to the server log. Its output is not read,
    		// since only the exit code is used.
    		Process startDBProcess = executePGSQLAction("start");
    		int exitValue = startDBProcess.waitFor();
    		
    		if (exitValue != 0) {
    			File latestLogFile = getLatestLogFile(logDir);
    			// No log text is captured unless a log file existed before the trial start as well
    			// as after it.
    			if (latestLogFile != null && initialLogFile != null) {
    				if(latestLogFile.length() < LOG_FILE_SIZE_LIMIT) {
    					try { 
    						StringBuilder latestLogOutput = getLatestLogOutput(latestLogFile);
    						
    						// If a new file was created during the trial start, all of that file
    						// is the new output.
    						if (!latestLogFile.getCanonicalPath().equalsIgnoreCase(initialLogFile.getCanonicalPath())
    								&& latestLogOutput != null) {
    							recentLogOutput = latestLogOutput.toString();
    						}
    						else if(latestLogFile.getCanonicalPath().equalsIgnoreCase(initialLogFile.getCanonicalPath())
    								&& latestLogOutput != null && initialLogContent != null) {
    							int logIndex = latestLogOutput.indexOf(initialLogContent.toString());
    							if(logIndex != -1) {
    								// If it is the same file, the earlier content is a prefix. For
    								// example, 1,200 characters before and 1,500 after leave the
    								// last 300. Both reads add the same line separators, so the
    								// lengths line up.
    								recentLogOutput = latestLogOutput.substring(initialLogContent.length(),latestLogOutput.length());
    							}
    						}
    					} catch (FileNotFoundException e) {
    						e.printStackTrace();
    					}
    				} else {
    					StartUtil.printStr("PGSQLStartupHandler : File size  is "+latestLogFile.length() / (1024 * 1024)+" mb , can not read due to out of memory exception may occur.");
    				}
    			}
    		} else {
    			StartUtil.printStr("StartUp_Failure_Check - PGSQLStartupHandler.parsePgsqlLogsOutput(): Postgres server started successfully by using pg_ctl utility...");
    		}
    		
    		// stop the postgres server started above
    		Process stopPGSQL = executePGSQLAction("stop");
    		int exitCode = stopPGSQL.waitFor();
    		if (exitCode != 0) {
    			StartUtil.printStr("PGSQLStartupHandler.parsePgsqlLogsOutput() Problem while stoping postgres server by using pg_ctl utility, may be postgres server not running...");
    		} else {
    			StartUtil.printStr("StartUp_Failure_Check - PGSQLStartupHandler.parsePgsqlLogsOutput(): Postgres server stopped successfully by using pg_ctl utility...");
    		}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	
    }
    
    private  Process executePGSQLAction(String action) throws IOException {
		
		ArrayList<String> command = null;
		File pgCtlFile = null;
		String filePath = pgsqlPath + File.separator + "bin" + File.separator + "pg_ctl";
		// These locals hide the static fields of the same names. The data directory is built the
		// same way as in the constructor.
		String dataDir = pgsqlPath + File.separator + "data" + File.separator + "amdb";
		
			// Use pg_ctl to start or stop the server
			pgCtlFile = new File(filePath);
			command = new ArrayList<>();
			command.add(pgCtlFile.getCanonicalPath());
			command.add("-D");
			command.add(dataDir);
			command.add("-o");
			// The -o option passes the port from database_params.conf to the server as -p, so the
			// trial start uses the configured port.
			command.add("\"-p" + pgPort + "\"");
			
			if ("start".equals(action)) {
				// Any action other than start or stop adds no action word to the command.
				command.add(action);
			} else if ("stop".equals(action)) {
				command.add(action);
				command.add("-s");
				command.add("-m");
				command.add("fast");
			}
		return executeCommand(command);
	}
    
    private Process executeCommand(ArrayList<String> command) throws IOException {
    	ProcessBuilder builder = new ProcessBuilder(command);
    	// Merging stderr into stdout lets a single reader drain all of the child's output.
    	builder.redirectErrorStream(true);
    	
    	return builder.start();
    }

    private int getErrorCodeOfPGSQLFailureCases() {
    	int errorCode = -1;
    	// An exact, case-sensitive substring match on the new log text only.
    	if (recentLogOutput.contains("could not locate a valid checkpoint record")) {
    		errorCode = PGSQL_RECORD_NOT_FOUND ;
    	}
    	return errorCode;
    }
    
	/**
	 * Inner class, so it shares the outer obj monitor. It reads a log file for getLatestLogOutput,
	 * or drains pg_ctl output for startAndCheckPGSQLStartUpIssues.
	 */
	private class WriteLogsOutput extends Thread {
		BufferedReader buff = null;
		StringBuilder logOutput = null;
		public WriteLogsOutput(BufferedReader buff, StringBuilder logOutput) {
			this.buff = buff;
			this.logOutput = logOutput;
		}

		@Override
		public void run() {
			String line = "";
			try {
				// Each line gets the platform line separator, so repeated reads of the same file
				// give comparable lengths.
				while ((line = buff.readLine()) != null) {
					logOutput.append(line);
					logOutput.append(System.lineSeparator());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (buff != null) {
					try {
						buff.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Notifies even after a read error, so a caller in getLatestLogOutput is never left
			// waiting. When no thread is waiting, the notify has no effect.
			synchronized (obj) {
				obj.notify();
			}
		}

	}
}
