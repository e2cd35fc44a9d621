/*
 * Runs a Windows remote-agent installer, or a credential-registration batch file, as a local
 * process aimed at a remote host, and reports the outcome as a map of output text, error text and
 * exit status. Nothing runs unless the host and user names match their configured patterns.
 * getCommandOutput builds the command line and starts it with ProcessBuilder.
 * RuntimeProcessStreamReader collects stdout and stderr on its own thread while the caller polls
 * it for completion or timeout. Known Windows failure messages are then mapped to localized error
 * strings.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.opmanager.agent.ApmNativeEncrypter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppManagerRemComUtil {

        /**
         * The encoded value is what the installer receives in its /pwd: argument; the batch path
         * uses the plain password instead.
         */
        public static String getEncryptedPassword(String pwd)
        {
                ApmNativeEncrypter aPE= new ApmNativeEncrypter();
                return aPE.EncodeString(pwd);
        }
        /**
         * Returns keys outputString, errorString and status; the strings default to empty and
         * status stays "1" unless the exit value is read. flag true runs Cmdkey.bat through
         * cmd.exe, false runs OPMAgentInstaller.exe. Exceptions are logged rather than thrown, so
         * callers must check errorString.
         */
        public static HashMap<String,String> getCommandOutput ( String aHostName, String userName, String password, String aOutputStr, int aTimeOut , boolean flag)
        {
        	HashMap<String,String> resultMap = new HashMap<String,String>();

        	Process p = null;
        	String aReturnString=null;
        	String aOutputString = "";
        	String aErrorString = "";
        	String AgentStatus = "1";
        	// When either check fails, no process starts and only errorString is set, leaving the
        	// output empty and the status at "1".
        	boolean hostNamePatternMatch = AMSecurityUtil.matchPattern(aHostName, "am.hostname", true);
            boolean userNamePatternMatch = AMSecurityUtil.matchPattern(userName, "am.windows.username", true);
        	
            if (hostNamePatternMatch && userNamePatternMatch)
            {
				String encryptedPassword = getEncryptedPassword(password);
				// In installer mode this string is not executed; it only reaches the reader thread
				// as the command text.
				String scriptExecute = "OPMAgentInstaller.exe \\\\"+aHostName+" /user:"+userName+" /pwd:"+encryptedPassword+" \""+aOutputStr+"\"";
				String directory = System.getProperty("webnms.rootdir")+File.separator+"classes";
				// Credential registration runs Cmdkey.bat from the root directory instead of the remote agent installer
				if(flag) {
					directory = System.getProperty("webnms.rootdir");
					// String.valueOf turns a null password into "null", so escapeCmdArgument
					// always gets a string. The escaping matters because cmd /c parses this whole
					// line.
					scriptExecute = "bin"+File.separator+"Cmdkey.bat"+" "+aHostName+" "+userName+" "+escapeCmdArgument(String.valueOf(password));
				}
				AMLog.debug("ADDM::Remcom::getCommandOutput()::Directory::"+directory);
	            try
	            {
	            	List<String> aCommandList = new ArrayList<String>();
	            	if (flag)
	            	{
	            		// The batch line goes in as one argument, so cmd.exe does its own word
	            		// splitting and metacharacter handling.
	            		aCommandList.add("cmd.exe");
	            		aCommandList.add("/c");
	            		aCommandList.add(scriptExecute);
	            	}
	            	else
	            	{
	            		// Each installer argument is a separate element, so no shell parses them.
	            		// The absolute path finds the executable in the classes directory.
	            		aCommandList.add(new File(directory, "OPMAgentInstaller.exe").getAbsolutePath());
	            		aCommandList.add("\\\\"+aHostName);
	            		aCommandList.add("/user:"+userName);
	            		aCommandList.add("/pwd:"+encryptedPassword);
	            		aCommandList.add(String.valueOf(aOutputStr));
	            	}
					ProcessBuilder pb = new ProcessBuilder(aCommandList);
					pb.directory(new File(directory));
					p = pb.start();
					RuntimeProcessStreamReader readerThread = new RuntimeProcessStreamReader(aHostName, scriptExecute, p,aTimeOut);
					readerThread.setFixedTimeout(true);
					readerThread.start();
					// Polls every 100 ms until the reader sets finished or reports the timeout. A
					// failure inside the loop is logged and polling continues.
					long sleepTimer = 100;
					while (readerThread.finished == false) {
						try {
							Thread.sleep(sleepTimer);
							if (readerThread.isTimeoutExceeded())
							{
								aErrorString = FormatUtil.getString("am.remcom.timeout");
								break;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							AMLog.debug("ADDM::Remcom::getCommandOutput()::Error in getting timeout value from reader thread for command::" + ex.getMessage());
						}
					}
					// Reached after a timeout break: the process is killed and the reader
					// interrupted, and whatever output was already buffered is still used.
					if (readerThread.finished == false)
					{
						readerThread.killProcess();
						readerThread.intr();
					}
					if ((readerThread.outputBuff != null) && (readerThread.outputBuff.length() > 0))
					{
						aReturnString = readerThread.outputBuff.toString();
					}
					if ((aReturnString != null) && (aReturnString.length() > 0))
					{
						aOutputString = aReturnString;
					}
					if ((readerThread.errorBuff != null) && (readerThread.errorBuff.length() > 0))
					{
						AMLog.debug("ADDM::Remcom::getCommandOutput()::Error in executing script::hostname::" + aHostName + "::username::" + userName + "::command::" + aOutputStr + "::Message=" + readerThread.errorBuff.toString());
						// Stderr becomes the error only when no stdout was captured and no timeout
						// message is set. For example, stdout "ok" with stderr "warn" leaves
						// errorString empty.
						if ((aReturnString == null) || ((aReturnString.length() <= 0) && ((aErrorString == null) || ("".equals(aErrorString)))))
						{
							aErrorString = readerThread.errorBuff.toString();
						}
					}
					readerThread.clear();
					// If the process is still running, exitValue throws
					// IllegalThreadStateException, which lands in the outer catch and leaves
					// status at "1".
					AgentStatus = String.valueOf(p.exitValue());
					// Only output that shows the connection banner, with no error yet, is checked
					// for the three Windows messages, ignoring case. Any other text leaves
					// errorString empty even when the remote step failed.
					if (((aErrorString == null) || ("".equals(aErrorString))) && aOutputString.contains("Initiating Connection to Remote Service . . ."))
					{
						if (aOutputString.toLowerCase().contains("the user name or password is incorrect"))
						{
							aErrorString = FormatUtil.getString("am.remcom.remote.credentials.failed");
						}
						else if (aOutputString.toLowerCase().contains("the network path was not found"))
						{
							aErrorString = FormatUtil.getString("am.remcom.remote.network.failed");
						}
						else if (aOutputString.toLowerCase().contains("the operation being requested was not performed because the user has not been authenticated"))
						{
							aErrorString = FormatUtil.getString("am.remcom.remote.connection.authentication.failed");
						}
						AMLog.debug("ADDM::Remcom::getCommandOutput()::Error in executing command. errorString=" + aErrorString + "::outputString=" +aOutputString);
					}
	            } 
	            catch (Exception e) 
	            {
	    			AMLog.debug("ADDM::Remcom::getCommandOutput()::Exception in executing command " + e.getMessage());
	                e.printStackTrace();
	            } finally {
	            

	        if (p != null) {
	           
	        			// A live process makes exitValue throw, which triggers destroy, so no
	        			// child process outlives this call.
	        			try {
                        	p.exitValue();
                        } catch (IllegalThreadStateException ex) {
                               
                                p.destroy();
                        } catch (Exception ex) {
                                ex.printStackTrace();
                                p.destroy();
                        }
	           
	        p= null;
	        }
	
	    } 
	        // Logged after every attempt, whether the command succeeded, failed or timed out.
	        AMLog.debug("ADDM::Remcom::getCommandOutput()::Input validation passed::HostName and UserName matched the required regex pattern.");
	        }
            else
            {
            	aErrorString = FormatUtil.getString("am.remcom.remote.invalid.username");
        		AMLog.debug("ADDM::Remcom::getCommandOutput()::Input validation failed::HostName Or Username violating the required regex pattern::hostname="+aHostName+"::username::"+userName);
            }
	        resultMap.put("outputString", aOutputString);
	        resultMap.put("errorString", aErrorString);	        
	        resultMap.put("status", AgentStatus);	        
        	return resultMap;
        }

        /**
         * Puts a caret before each of ^ & | < > ( ) % and the double quote, so cmd.exe reads them
         * literally; for example a%b&c becomes a^%b^&c.
         */
        private static String escapeCmdArgument(String value)
        {
                StringBuilder escaped = new StringBuilder();
                for (char c : value.toCharArray())
                {
                        if ("^&|<>()%\"".indexOf(c) >= 0)
                        {
                                escaped.append('^');
                        }
                        escaped.append(c);
                }
                return escaped.toString();
        }
}
