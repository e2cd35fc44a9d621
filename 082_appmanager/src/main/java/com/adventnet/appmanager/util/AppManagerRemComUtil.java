/*
 * Runs a remote command on a Windows host through cmd.exe and returns its standard output, error
 * text and exit status as a map of strings. getCommandOutput first checks the hostname and
 * username against configured patterns, and nothing is launched unless both match. It then builds
 * a command line with the password encoded by getEncryptedPassword and hands it to
 * ProcessBuilderUtil with the caller's timeout. In CMD mode a batch script under bin replaces the
 * executor call. The exit value then picks a localized error message for a few known codes.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.opmanager.agent.ApmNativeEncrypter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppManagerRemComUtil {

    /**
     * These values are passed as the -ac argument of the executor command line; rcdParams carries
     * whatever extra data the chosen action needs.
     */
    public static final int DISCOVERY_ACTION_CODE = 2652003;
    public static final int SIEBEL_LIST_SERVER_ACTION_CODE = 3652004;
    public static final int FILE_EXECUTION_ACTION_CODE = 3652005;

    /**
     * Used for both the password and rcdParams, so the command line carries only the encoded form
     * of either.
     */
    public static String getEncryptedPassword(String password) {
        ApmNativeEncrypter apmNativeEncrypter = new ApmNativeEncrypter();
        return apmNativeEncrypter.EncodeString(password);
    }

    /**
     * @param hostname server ip/hostname
     * @param username remote device user name
     * @param password remote device password
     * @param actionCode action to be carried on remote device
     * @param rcdParams required params for the actioncode
     * @param timeout executing command process wait time
     * @return command output, error, status of executing command.
     */
    public static HashMap<String, String> getCommandOutput(String hostname, String username, String password, int actionCode, String rcdParams, int timeout, boolean isCMD) {
        HashMap<String, String> map = new HashMap<>();
        Process p = null;
        // status starts as "1" and both strings start empty, so a rejected input or an early
        // exception still yields a complete map.
        String commandOutput = null, outputString = "", errorString = "", status = "1";
        boolean hostNamePatternMatch = AMSecurityUtil.matchPattern(hostname, "am.hostname", true);
        boolean userNamePatternMatch = AMSecurityUtil.matchPattern(username, "am.windows.username", true);
        // Both checks must pass; if either fails, the else branch reports an invalid username.
        if (hostNamePatternMatch && userNamePatternMatch) {
            String scriptExecute = "ITOMRemoteExecutor.exe -dev:" + hostname + " -user:" + username + " -pwd:" + getEncryptedPassword(password) + " -ac:" + actionCode;
            // rcdParams is appended only when SecurityUtil.isValid accepts it, and it is encoded
            // the same way as the password.
            if (SecurityUtil.isValid(rcdParams)) {
                scriptExecute = scriptExecute + " -rcd:" + getEncryptedPassword(rcdParams);
            }
            String directory = System.getProperty("webnms.rootdir") + File.separator + "classes";
            // CMD mode replaces the whole command, so actionCode and rcdParams are dropped, and
            // the base directory becomes the root itself rather than its classes folder.
            if (isCMD) {
                directory = System.getProperty("webnms.rootdir");
                scriptExecute = "bin" + File.separator + "Cmdkey.bat " + hostname + " " + username + " " + getEncryptedPassword(password);
            }
            AMLog.debug("WMI Remote Cmd Execution:getCommandOutput()::Directory::" + directory);
            try {
                String path = "cmd.exe";
                List<String> scriptArgs = new ArrayList<>();
                scriptArgs.add("/C");
                // For example, with root C:\App the argument becomes
                // "C:\App\classes"\ITOMRemoteExecutor.exe -dev:host ..., and quoting the directory
                // keeps spaces in the root path intact under cmd /C.
                scriptArgs.add("\"" + directory + "\"" + File.separator + scriptExecute);
                ProcessBuilderUtil processBuilderUtil = new ProcessBuilderUtil(path, scriptArgs, null, timeout);
                processBuilderUtil.setAddWindowsPath(true);
                if (processBuilderUtil.runProcess()) {
                    if (processBuilderUtil.getOutputBuff() != null) {
                        outputString = processBuilderUtil.getOutputBuff().toString();
                    }
                    if (processBuilderUtil.getErrorMsg() != null && !processBuilderUtil.getErrorMsg().isEmpty()) {
                        AMLog.debug("AppManagerRemComUtil : Error while executing ITOMRemoteExecutor : " + hostname + " is : " + processBuilderUtil.getErrorMsg());
                        errorString = processBuilderUtil.getErrorMsg();
                    }
                    // This check runs after the getErrorMsg check, so non-empty error-stream text
                    // overrides the message set just above.
                    if (processBuilderUtil.getErrorBuff() != null && !processBuilderUtil.getErrorBuff().toString().isEmpty()) {
                        errorString = processBuilderUtil.getErrorBuff().toString();
                        AMLog.debug("AppManagerRemComUtil : Error while executing ITOMRemoteExecutor : " + hostname + " is : " + processBuilderUtil.getErrorBuff().toString());
                    }
                } else if (processBuilderUtil.getErrorMsg() != null && !processBuilderUtil.getErrorMsg().isEmpty()) {
                    AMLog.debug("AppManagerRemComUtil : Error while executing ITOMRemoteExecutor : " + hostname + " is : " + processBuilderUtil.getErrorMsg());
                    errorString = processBuilderUtil.getErrorMsg();
                }
                // The exit value is read whether or not runProcess succeeded, so status always
                // reflects the process result once this line is reached.
                status = String.valueOf(processBuilderUtil.getExitValue());
                // Codes 1326, 53, 1203 and 5 replace any captured error text with a localized
                // message, and any other code other than "1" keeps the captured text.
                if (!status.equals("1")) {
                    if (status.equals("1326")) {
                        errorString = FormatUtil.getString("am.remcom.remote.credentials.failed");
                    } else if (status.equals("53") || status.equals("1203")) {
                        errorString = FormatUtil.getString("am.remcom.remote.network.failed");
                    } else if (status.equals("5")) {
                        errorString = FormatUtil.getString("am.remcom.remote.connection.authentication.failed");
                    }
                    AMLog.debug("WMI Remote Cmd Execution:getCommandOutput()::Error in executing command. errorString=" + errorString + "::status code=" + status);
                }
            } catch (Exception e) {
                // An exception leaves status at its last assigned value, which is "1" if it
                // happened before the exit value was read.
                AMLog.debug("WMI Remote Cmd Execution:getCommandOutput()::Exception in executing command " + e.getMessage());
                e.printStackTrace();
            } finally {
                if (p != null) {
                    try {
                        p.exitValue();
                    } catch (IllegalThreadStateException ex) {
                        p.destroy();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        p.destroy();
                    }
                    p = null;
                }
            }
            AMLog.debug("WMI Remote Cmd Execution:getCommandOutput()::Input validation passed::HostName and UserName matched the required regex pattern.");
        } else {
            errorString = FormatUtil.getString("am.remcom.remote.invalid.username");
            AMLog.debug("WMI Remote Cmd Execution:getCommandOutput()::Input validation failed::HostName Or Username violating the required regex pattern::hostname=" + hostname + "::username::" + username);
        }
        // All three keys are always present, whichever path was taken.
        map.put("outputString", outputString);
        map.put("errorString", errorString);
        map.put("status", status);
        return map;
    }
}
