/*
 * Checks, at application startup, whether the bundled PostgreSQL server under the webnms.rootdir
 * "pgsql" folder started cleanly, and reacts when it did not. A single lazily created instance
 * resolves the OS, the configured port, the install path and the data directory once. Callers then
 * use checkPGSQLStartUpIssues: it detects a running server through postmaster.pid or a ps scan and
 * stops it with pg_ctl. If no server runs afterwards, it tests known failure cases. A detected
 * case writes an HTML error page, opens it, logs a tag-free copy of the message and may end the
 * JVM.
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
     * Set by checkwindows from os.name and chosen between pg_ctl.exe and pg_ctl, between cmd and
     * xdg-open, and whether the ps scan runs at all.
     */
    private boolean  isWindows = true;
    /**
     * Static, but assigned by the private constructor, so these paths exist only after getInstance
     * has run once.
     */
    private static String pgsqlPath;
    private static String filePath;
    private static String dataDir;
    /**
     * Parsed from the database URL; used only in the status log line, and left at 0 if parsing
     * fails.
     */
    private int pgPort=0;
    private static PGSQLStartupHandler pgsqlStartupHandler = null;
    /**
     * These must stay final with constant initializers so they can serve as case labels in
     * setErrorDetails.
     */
    private final int pgsqlPermissionDenied = 1001;
    private final int pgsqlAccountUnavailable = 1002;
    private final int pgsqlAntivirusException = 1003;
    private final int pgsqlWALNotFound = 1004;
    private final int pgsqlRecordNotFound = 1005;
    private String processOuptut;
    private String recentLogOutput;
    
    private PGSQLStartupHandler() {
        // The order matters: any exception here skips the remaining steps, so dataDir may stay
        // null and checkPGSQLStartUpIssues then does nothing.
        try {
            checkwindows();
            getPGSQLParams();
            getPgsqlPath();
            dataDir = pgsqlPath + File.separator + "data" + File.separator + "amdb";
            filePath =  System.getProperty("webnms.rootdir") + File.separator +"html" + File.separator + "errorPage.html";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PGSQLStartupHandler getInstance() {
        // Lazy creation; the constructor and its path setup run only on the first call.
        if (pgsqlStartupHandler == null) {
            pgsqlStartupHandler = new PGSQLStartupHandler();
        }
        return pgsqlStartupHandler;
    }

    private void getPGSQLParams() {
        // Resolved against user.dir, not webnms.rootdir, so the process must start from the
        // install's working directory.
        String databaseparamasconf = System.getProperty("user.dir") + File.separator + "conf" + File.separator +"database_params.conf";
        try {
        		DBParamsParser dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
        		String driverurl=dbpp.getURL();
        		Properties prop = AMAutomaticPortChanger.parseURL(driverurl);
        		// A missing or non-numeric PORT throws NumberFormatException, which is not caught
        		// here and reaches the constructor's catch instead.
        		pgPort = Integer.parseInt(prop.getProperty("PORT"));
        } catch (IOException e) {
        		e.printStackTrace();
        }
    }
    
    private void getPgsqlPath() {
        pgsqlPath = System.getProperty("webnms.rootdir") + File.separator + "pgsql";
    }

    private void checkwindows() {
        String osName = System.getProperty("os.name");
        // Only a prefix of "Windows" or "windows" counts; every other OS name takes the Unix
        // paths.
        isWindows = osName.startsWith("Windows") || osName.startsWith("windows") ? true :false ;
    }
    
    /**
     * To check the PGSQL startup status. Stops a partially running postgres process
     * and checks the known failure cases if postgres is not running afterwards.
     * 
     */
    public void checkPGSQLStartUpIssues() {
        // Nothing is checked when the data directory is absent, for example before the database
        // was created.
        if (dataDir != null && new File(dataDir).exists()) {
        		boolean isPostgresRunning = isPostgresRunning();
            StartUtil.printStr("POSTGRES STARTUP ISSUES: isPostgresRunning() "+(!isPostgresRunning ? isPostgresRunning :  isPostgresRunning+" on Port: "+pgPort));
            // A server found at this point is treated as partially started and stopped, so the
            // running check must be repeated below.
            if (isPostgresRunning) {
                handlePgsqlIssue(false);
            }
            else {
            		StartUtil.printStr("POSTGRES STARTUP ISSUES: Partial postgres process is not running...");
            }
            // Runs again because the stop can fail; failure cases are only examined once no server
            // remains.
            if (!isPostgresRunning()) {
            		this.checkFailureCases();
            }	
        }
        else if (dataDir != null) {
            StartUtil.printStr("PGSQLStartupHandler.checkPGSQLStartUPIssues() : PGSQL data directory not found : " + dataDir);
        }
		
    }

    private void checkFailureCases() {
		boolean issueFound = false;
		// Collects errorCode, errorMessage, errorReason and terminateApm as strings for showError.
		HashMap<String, String> issueActionDetails = new HashMap<String, String>();
		/**
		 * To handle the issue if pg_wal folder is missing in db path:
		 * show the error page and terminate apm.
		 */
		boolean isWalFolderMissing = this.isWALFolderMissing();
		if (isWalFolderMissing) {
			int errorCode = pgsqlWALNotFound;
			issueActionDetails.put("errorCode", errorCode+"");
			// Set the error message and reason in issueActionDetails
			this.setErrorDetails(errorCode, issueActionDetails);
			issueActionDetails.put("terminateApm", "true");
			issueFound = true;
		}
		
		// Only the missing pg_wal case is tested now; when it does not apply, nothing is shown and
		// startup continues.
		if(issueFound) {
			this.showError(issueActionDetails);
		}		
	}
    
    /**
     * Show the startup failure error page. 
     * And, terminate apm if required.
     * @param issueActionDetails
     */
	private void showError(HashMap<String, String> issueActionDetails) {
		if (issueActionDetails != null) {
			String errorMessage = issueActionDetails.get("errorMessage");
			String reason = issueActionDetails.get("errorReason");
			// The page is written and opened only when both values are present. For the
			// permission, account and antivirus codes, reason stays null, so only the log line
			// would be written.
			if (errorMessage != null && reason != null) {
				this.createMaintenancePage(errorMessage, reason);
				openWebPage();
			}		
			// Example: "Folder <b>'pg_wal'</b> not found" becomes "Folder 'pg_wal' not found" for
			// the console; a null value is printed as "null".
			errorMessage = removeHtmlTags(errorMessage);
			reason = removeHtmlTags(reason);
			StartUtil.printStr("PGSQL startup failure: "+errorMessage+reason);
			if ("true".equalsIgnoreCase(issueActionDetails.get("terminateApm"))) {
				terminateApm();
			}
		}		
	}

	/**
	 * To set the error message and reason for the particular error code
	 * @param errorCode
	 * @param issueActionDetails
	 */
	private void setErrorDetails(int errorCode, HashMap<String, String> issueActionDetails) {
		// This default message is kept for the WAL and checkpoint-record codes. The first three
		// codes replace it with an empty string.
		String errorMessage = "Unable to start the database server at the moment.";
		String reason = null;

		switch (errorCode) {
		case pgsqlPermissionDenied:
			errorMessage = "";
			break;
		case pgsqlAccountUnavailable:
			errorMessage = "";
			break;
		case pgsqlAntivirusException:
			errorMessage = "";
			break;
		case pgsqlWALNotFound:
			// Includes the absolute data directory so the page shows which path was checked.
			reason = "Folder <b>'pg_wal'</b> not found under <b>" + dataDir + "</b> directory.</br>";
			break;
		case pgsqlRecordNotFound:
			reason = "Could not locate a valid checkpoint record";
			break;
		}
		// Add the error message and reason to the issueActionDetails
		issueActionDetails.put("errorMessage", errorMessage);
		// A null reason is stored as a null value, which showError treats as absent.
		issueActionDetails.put("errorReason", reason);
	}

	

    /**
     * To handle PGSQL startup issues while application initializing by stopping the
     * partially running DB server with the pg_ctl stop --silent -m fast command.
     * @param isPGSQLInRecoveryState
     */
    private void handlePgsqlIssue(boolean isPGSQLInRecoveryState) {
		// To stop the db server using pg_ctl stop --silent -m fast
        stopPGSQLServer();
    }
    
    /**
     * To stop the PGSQL server using pg_ctl command
     */
    private void stopPGSQLServer() {
        // Checked again here, because this method is reachable only through handlePgsqlIssue and
        // the state may have changed since the caller's check.
        if (isPostgresRunning()) {
        		StartUtil.printStr("Partial postgres process is running and stopPGSQLServer() called...");
            try {
                // -m fast asks pg_ctl for a fast shutdown, and --silent suppresses its progress
                // output. The Windows form below quotes both paths.
                String command = pgsqlPath + File.separator + "bin" + File.separator + "pg_ctl -D " + dataDir + " stop --silent -m fast";
                if (isWindows) {
                    command = "\""+pgsqlPath + File.separator + "bin" + File.separator + "pg_ctl.exe\" -D \"" + dataDir + "\" stop --silent -m fast" ;
                }
                StartUtil.printStr("Command executed to kill pgsql server: " + command);
                Process process = Runtime.getRuntime().exec(command);
                // Blocks until pg_ctl returns. A non-zero exit is logged, and the pid file is left
                // in place while a postgres of this install still runs.
                process.waitFor();
                if(process.exitValue() != 0) {
                     StartUtil.printStr("PROBLEM WHILE EXECUTING.. " + command);
                     // Returns early only when a matching postgres process is still listed. On
                     // Windows getPostgresPid is always null, so it goes on to remove the pid
                     // file.
                     if (getPostgresPid() != null) {
                         return;
                     }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // postmaster.pid is removed after the stop attempt. On Windows this is what makes
                // the later running check report false.
                if (isPidFileExists()) {
                	boolean deleted = new File(dataDir+File.separator+"postmaster.pid").delete();
                	StartUtil.printStr("Is postmaster.pid file deleted: "+deleted);
                }
            }
            catch(Exception e) {
                StartUtil.printStr("Problem while deleting postmaster.pid");
                // When deleting throws, the wait and the success message are skipped.
                return;
            }
            try {
                // Gives the server processes a short pause to exit before the caller re-runs
                // isPostgresRunning.
                Thread.sleep(2000);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            StartUtil.printStr("Postgres process killed successfully...");
        }
        else {
            StartUtil.printStr("Partial postgres process is not running");
        }
    }

    /**
     * To get the PID of running PostgreSQL process based on the PostgreSQL Server Path
     * @return PID of the current running PostgreSQL server on the system
     */
    private String getPostgresPid() {
        // No process scan on Windows; there, running is judged by postmaster.pid alone.
        if (isWindows) {
            return null;
        }
        String pid = null;
        ArrayList<String> commandArgs = new ArrayList<String>();
        commandArgs.add("/bin/sh");
        commandArgs.add("-c");
        // ps prints pid, command name and full arguments. awk keeps the rows whose second column
        // is exactly "postgres", dropping defunct entries.
        commandArgs.add("ps -eo pid,comm,args | grep -v 'defunct' | awk '{if ($2 == \"postgres\")  {print $0}}'");
        String homePath = System.getProperty("webnms.rootdir") + File.separator;
        ProcessBuilder processBuilder = new ProcessBuilder(commandArgs);
        processBuilder.directory(new File(homePath));
        Process p = null;
        BufferedReader buf = null;
        try {
            p = processBuilder.start();
            buf =  new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null;
            String pgsqlServerPath = homePath + "pgsql";
            while ((line = buf.readLine()) != null) {
                // Only a process whose arguments contain this install's pgsql path counts, so a
                // separate PostgreSQL on the same host is ignored.
                if (line.contains(pgsqlServerPath)) {
                    // Takes the text before " postgres". For example, "  4321 postgres
                    // /opt/app/pgsql/bin/postgres -D ..." yields "  4321", keeping any leading
                    // padding from ps.
                    pid =  line.substring(0, line.indexOf(" postgres"));
                    StartUtil.printStr("POSTGRES SERVER RUNNING PATH: "+pgsqlServerPath);
                    StartUtil.printStr("POSTGRES SERVER PID: "+pid);
                    break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (buf != null) {
                try {
                    buf.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                // The scan's shell is destroyed whether or not a match ended the read early.
                p.destroy();
            }
        }
        return pid;
    }
    
    private boolean isPostgresRunning() {
        // True if either signal is present. The file check comes first, and when it is true the ps
        // scan is skipped.
        return isPidFileExists() || getPostgresPid() !=  null ;
    }
    
    private boolean isPidFileExists() {
        try {
        	// PostgreSQL keeps postmaster.pid in the data directory while a server owns it; a
        	// stale file left after a crash also counts as running here.
        	if (new File(dataDir+File.separator+"postmaster.pid").exists()) {
        		return true;
        	}
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
	/**
	 * To check whether the Write ahead logging folder (pg_wal) is available or
	 * not in PG_DATA.
	 * 
	 * @return true if the pg_wal folder is missing
	 */
	private boolean isWALFolderMissing() {
		// This local variable shadows the static page path; the field keeps pointing at
		// errorPage.html.
		String filePath = dataDir + File.separator + "pg_wal";
		File file = new File(filePath);
		if (!file.exists()) {
			StartUtil.printStr("PGSQLStartupHandler.isWALFolderMissing() : true");
			return true;
		}
		return false;
	}
    
    /**
     * To Create the html page with the given error description
     * @param message
     * @param reason
     * @return true if the html page is generated successfully else false
     */
    private boolean createMaintenancePage(String message, String reason) {
        try {
            StringBuilder htmlPage = new StringBuilder();
			htmlPage.append(
					"<!DOCTYPE html>\n<html>\n<head>\n<meta http-equiv='Content-Type' content='text/html' charset='utf-8'/>\n");
			htmlPage.append("<link REL='icon' HREF='../favicon.ico'>\n");
			htmlPage.append("<title>Applications Manager</title>\n");
			htmlPage.append(
					"<style>\nbody{padding-left: 5px;\nfont-family: Arial, Helvetica, sans-serif;\n} img {width: 20%;}");
			htmlPage.append(".support-msg{\nfont-size: 14px;\n}");
			htmlPage.append("</style>\n</head>\n<body style='padding-left:5px;font-family:arial;'>\n");
            htmlPage.append("<img border='0' src='../images/am_logo.png'>\n");
            htmlPage.append("<div class='error-msg' style='padding-left:0px'>");
            htmlPage.append("<b><span style='font-size:25px'>&#9888;</span></b>\n");
            htmlPage.append("<span style='font-size:18px;color:#4a4848;'>");
            // The message and reason are inserted without escaping, so their HTML tags, such as
            // the <b> in the pg_wal reason, are rendered.
            htmlPage.append(message);
            // The "Possible reason" block is added only for a non-empty reason. Without it, only
            // the message appears in the span.
            if (reason != null && !reason.isEmpty()) {
            		htmlPage.append("</span></br></br><span style='padding-left:25px;font-size:18px'><b>Possible reason:</b></span>");
            		htmlPage.append("</br></br><span style='padding-left:25px;font-size:19px;color:#4a4848'>");
            		htmlPage.append(reason);
            }
            htmlPage.append("</br></span>\n</div>");
            htmlPage.append("</br><span class='support-msg'>For technical support please visit <a class='staticlinks-blue'" 
            + " href='https://www.vendor.example/support.html'><b><i>Applications Manager Support</i></b></a> or Mail to " 
            + "<a href='mailto:support@vendor.example'><i><b>support@vendor.example</b></i></a></span>");
            htmlPage.append("</body></html>");
            String path = filePath;
            boolean written = false;
            Writer writer = null;
            OutputStream out = null;
            try {
                File file = new File(path);
                out = new FileOutputStream(file);
                // No charset is given, so the platform default encoding is used, while the page
                // declares utf-8.
                writer = new OutputStreamWriter(out);
                writer.write(htmlPage.toString());
                // Set once write returns, before close, so a failure while closing still yields
                // true.
                written = true;
            } 
            catch (Exception e) {
                StartUtil.printStr("Error while generating maintenance page...");
                e.printStackTrace();
            }
            finally {
                try {
                    if (writer != null) {
                        writer.close();
                    }
                    if(out != null) {
                        out.close();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The result is ignored by showError, which opens the page either way.
            return written;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * To open the HTML Web page
     */
    private void openWebPage() {
        try {
            // Hands the file to the desktop's default handler: xdg-open on Unix, or cmd /c on
            // Windows. The process is not waited on.
            String command = "xdg-open  " + filePath;
            if (isWindows) {
                command = "cmd /c \"" + filePath+"\"";
            }
            Runtime.getRuntime().exec( command );
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * To terminate the application
     */
    private void terminateApm() {
        try {
            // Status 0 ends the JVM at once, so steps the caller would run after showError are
            // skipped.
            System.exit(0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String removeHtmlTags(String text) {
		try {
			if (text != null && !text.isEmpty()) {
				// The non-greedy pattern removes each "<...>" separately; a text without tags is
				// returned unchanged.
				text = text.replaceAll("\\<.*?\\>", "");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return text;
	}
}
