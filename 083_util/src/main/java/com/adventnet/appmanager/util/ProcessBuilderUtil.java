/*
 * Runs an external command with optional arguments, extra environment variables, a working folder
 * and a timeout, and keeps its standard output, error output and optional CSV rows for the caller.
 * A caller builds an instance, sets flags through the setters, calls runProcess, then reads
 * results through the getters. runProcess checks the path, builds a one-line script text, and
 * starts the process through either Runtime.exec or ProcessBuilder, chosen by a global config
 * flag. It then hands the process to a RuntimeProcessStreamReader thread and polls that thread
 * until it finishes or reports a timeout.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Usage:
 *  ProcessBuilderUtil procUtil = new ProcessBuilderUtil(<File Path>, <Arguments>, <Environment Args>, <Timeout>);
 *  setAddWindowsPath(true or false); //this is for not hardcoding the windows path
 * 	returnFromMethod = procUtil.runProcess();
 * 	if the process ran/didnt run
 * 		then
 * 			returns true, or false if there was an exception or the process was not executed
 * 			errorMsg = procUtil.getErrorMsg();
 */

public class ProcessBuilderUtil {
	private String path = null;
	/**
	 * Prefix used when setAddWindowsPath(true) is set: the SystemRoot folder, then System32 and a
	 * trailing separator, so a bare file name can be appended directly.
	 */
	private static String defaultWindowsPath = System.getenv("SystemRoot") + File.separator + "System32" + File.separator; 
	/** Full path of the Windows PowerShell executable. */
	public static final String POWERSHELL_PATH = defaultWindowsPath + "WindowsPowerShell" + File.separator + "v1.0" + File.separator + "powershell.exe";
	private List<String> scriptArgs = null;
	private Map<String, String> passwordArgs = null;
	/**
	 * A value of -1 means no timeout: the wait loop in runProcess then never asks the reader about
	 * a timeout.
	 */
	private int timeout = -1;
	private boolean addWindowsPath = false;
	private boolean isDirectCommand = false;
	private boolean isPowershell = false;
	private boolean isCSVFormat = false;
	private boolean stickToGivenTimeout = true;
	private boolean printFullOutput = false;
	private String host = "";
	/**
	 * Full command line text; when left empty, runProcess fills it from path and the arguments,
	 * and it is passed to the reader thread in both launch modes.
	 */
	private String script = "";
	private File executionDirectory = null;
	
	private String errorMsg = null;
	private StringBuffer outputBuff = null;
	private List outputfromCSV = null;
	private StringBuffer errorBuff = null;
	
	/**
	 * Empty argument lists and maps are stored as null, so the later null checks in runProcess
	 * also skip empty input.
	 */
	public ProcessBuilderUtil(String path, List<String> scriptArgs, Map<String, String> passwordArgs, int timeout) {
		this.path = path;
		if(scriptArgs != null && scriptArgs.size() > 0) {			
			this.scriptArgs = scriptArgs;
		}
		if(passwordArgs != null && passwordArgs.size() > 0) {
			this.passwordArgs = passwordArgs;
		}
		this.timeout = timeout;
	}
	public String getErrorMsg() {
		return this.errorMsg;
	}

	public StringBuffer getOutputBuff()
	{
	    return this.outputBuff;
	}

	public List getOutputfromCSV()
	{
	    return this.outputfromCSV;
	}

	public StringBuffer getErrorBuff()
	{
	    return this.errorBuff;
	}
	
	/** The folder the process runs in; the server's own folder when not set. */
	public void setExecutionDirectory(File directory) {
		this.executionDirectory = directory;
	}

	public void setAddWindowsPath(boolean addWindowsPath) {
		this.addWindowsPath = addWindowsPath;
	}
	
	public void setDirectCommand(boolean isDirectCommand) {
		this.isDirectCommand = isDirectCommand;
	}
	
	public void setIsPowershell(boolean isPowershell) {
		this.isPowershell = isPowershell;
	}
	
	public void setCSVFormat(boolean isCSVFormat) {
		this.isCSVFormat = isCSVFormat;
	}
	
	public void setStickToGivenTimeout(boolean stickToGivenTimeout) {
		this.stickToGivenTimeout = stickToGivenTimeout;
	}
	
	public void setPrintFullOutput(boolean printFullOutput) {
		this.printFullOutput = printFullOutput;
	}
	
	public void setHost(String host) {
		this.host = host;
	}
	
	public void setScript(String script) {
		this.script = script;
	}

	/**
	 * Returns false with errorMsg set when the path is null, empty or missing, when environment
	 * setup fails, or when starting the process throws. Otherwise it returns true, even after a
	 * timeout; in that case errorMsg holds the timeout text, so check errorMsg as well as the
	 * result.
	 */
	public boolean runProcess() {
		Process proc = null;
	 	try {
	 		if(path != null && !path.isEmpty()) {
				// Direct commands skip the existence check, so a bare command name that is not a
				// file path is not rejected here.
				if(!isDirectCommand) {
					if(addWindowsPath) {
						// This rewrites the field itself, so the existence check, the logs and any
						// later call on this instance all see the prefixed value.
						path = defaultWindowsPath + path;
					}
					File filePath = new File(path);
					if(!filePath.exists()) {
					    errorMsg = "Path does not exist";
					    AMLog.debug("ProcessBuilderUtil :: runProcess() :: Command :: "+path+" :: Command path does not exist");
						return false;
					}
				}
				AMLog.info("ProcessBuilderUtil :: runProcess() :: Command to be executed :: "+path);
				if(script.isEmpty())
				{
					// Joins path and arguments with single spaces and leaves a trailing space:
					// path /bin/x with arguments a and b gives "/bin/x a b ".
					StringBuilder scriptToExecute=new StringBuilder();
					scriptToExecute.append(path+" ");
					if(scriptArgs!=null)
					{
						for(int i=0; i<scriptArgs.size(); i++)
						{
							scriptToExecute.append(scriptArgs.get(i)+" ");
						}
					}
					script=scriptToExecute.toString();
					AMLog.info("ProcessBuilderUtil :: runProcess() :: going to execute :: ScriptExecutionCmd :: "+script);
				}
				// In this mode Runtime.exec splits the whole script string on whitespace, so an
				// argument containing spaces becomes several arguments; the ProcessBuilder branch
				// passes each argument unsplit.
				if(DBUtil.getGlobalConfigValueasBoolean("am.script.process.invocationmode.runtime"))
				{
					Runtime runtime = Runtime.getRuntime();//Used for "script.process.invocationmode"
					// A null envp makes the child inherit this JVM's environment unchanged, while
					// a non-null array replaces it entirely, which is why the current environment
					// is copied in first and the extra variables overwrite matching keys.
					String[] envp = null;
					if(null != passwordArgs) {
						Map<String, String> envMap = new HashMap<String, String>(System.getenv());
						envMap.putAll(passwordArgs);
						envp = new String[envMap.size()];
						int idx = 0;
						for(Map.Entry<String, String> entry : envMap.entrySet()) {
							envp[idx++] = entry.getKey() + "=" + entry.getValue();
						}
					}
					proc = runtime.exec(script, envp, executionDirectory) ;
				}
				else
				{
					// Only path and scriptArgs are run in this branch; a script given through
					// setScript is passed to the reader but not executed.
					ProcessBuilder pb = new ProcessBuilder(path);//Used for "script.process.invocationmode"
					pb.directory(executionDirectory);
					if(null != scriptArgs) {
						pb.command().addAll(scriptArgs);//Used for "script.process.invocationmode"
						AMLog.info("ProcessBuilderUtil :: runProcess() :: Arguments passed for the command to be executed :: "+ scriptArgs.toString());
					}
					if(null != passwordArgs) {
						// The builder's map starts as a copy of this JVM's environment, and its
						// put throws IllegalArgumentException for names or values the platform
						// cannot pass, such as ones containing an equals sign or a NUL character.
						Map<String, String> env = pb.environment();//Used for "script.process.invocationmode"
						try
						{
							env.putAll(passwordArgs);
						}
						catch (IllegalArgumentException ex)
						{
							errorMsg = "Exception :: java.lang.IllegalArgumentException: Invalid environment variable value";
							AMLog.debug("ProcessBuilderUtil :: runProcess() :: Command :: "+path+" :: Exception occurred while setting Environment Variable :: "+errorMsg);
							Thread.dumpStack();
							return false;
						}
						catch (Exception e)
						{
							errorMsg = "Exception occured while setting Environment variable :: Error : "+e.getMessage();
							AMLog.debug("ProcessBuilderUtil :: runProcess() :: Command :: "+path+" :: Exception occurred while setting Environment Variable :: "+errorMsg);
							e.printStackTrace();
							return false;
						}
					}
					proc = pb.start();//Used for "script.process.invocationmode"
				}
				
				RuntimeProcessStreamReader readerThread = new RuntimeProcessStreamReader(host,script, proc, this.timeout,this.isCSVFormat,"",this.isPowershell);
				readerThread.setFixedTimeout(stickToGivenTimeout);
				readerThread.start();
				// Checks for a timeout every 100 ms; with a timeout of -1 the loop spins on the
				// finished flag without sleeping.
				while(!readerThread.finished){		 //Wait for the reader, stopping the process once the timeout is exceeded
					try {
						if(timeout == -1){
							continue;
						}
						Thread.sleep(100);
						if(readerThread.isTimeoutExceeded()){
							errorMsg = "Error: Timeout Exceeded";
							AMLog.debug("ProcessBuilderUtil :: runProcess() :: Command :: "+path+" :: "+errorMsg);
							if(this.isPowershell)
							{
								readerThread.killProcess();
							}	
							readerThread.intr();
							/* Destroy the process as well so that the script terminates immediately on timeout*/
							proc.destroy();
							break;
						}
					}catch (Exception ex){
						ex.printStackTrace();
					}
				}

				// Buffers are copied only when the reader produced them, so after a timeout the
				// getters may still return null.
				if((readerThread.outputBuff != null))
				{
				    this.outputBuff = readerThread.outputBuff;
					if(printFullOutput)
					{
					    AMLog.info("ProcessBuilderUtil :: runProcess() :: Full output from output buff :: " + this.outputBuff);
					}
				}
				
				if(readerThread.errorBuff != null)
				{
				    this.errorBuff = readerThread.errorBuff;
				    AMLog.info("ProcessBuilderUtil :: runProcess() :: Error output from error buff :: " + this.errorBuff);
				}

			    if(this.isCSVFormat && readerThread.outputfromCSV != null)
			    {
			        this.outputfromCSV = readerThread.outputfromCSV;
			    }
			
				readerThread.clear();
	 		}else {
	 			errorMsg = "Path null or empty";
				AMLog.debug("ProcessBuilderUtil :: runProcess() :: Command :: "+path+" :: Command path is null or empty");
				return false;
	 		}
	 	}catch (Exception e) {
	 		 errorMsg = "Exception :: "+e.getMessage();
			 AMLog.debug("ProcessBuilderUtil :: runProcess() :: Command :: "+path+" :: Exception occurred while running a process :: "+errorMsg);
			 e.printStackTrace();
			 return false;
		}finally{
			if( proc != null){
				try{
					// exitValue throws IllegalThreadStateException while the process is still
					// running, so a process left alive after the reader stops is destroyed here.
					proc.exitValue();
				}catch(Exception ex){
					ex.printStackTrace();
					proc.destroy();
				}
				proc = null;
			}
		}
		return true;
	}
}
