package com.adventnet.appmanager.fault;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SSHKeyHandlerUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.LoginException;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import org.htmlparser.util.Translate;

public class AMActionExecuter {

    /**
     * Reads standard output to its end before standard error. resultVal turns false, and reading
     * stops, at the first error line carrying the Windows "not recognized as an internal or
     * external command" text; any exception is swallowed and leaves the last value.
     */
    class ScriptOutputReader extends Thread {

        Process p = null;
        Boolean resultVal = true;

        public ScriptOutputReader(String name, Process p) {
            super(name);
            this.p = p;
        }

        @Override
        public void run() {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String s = "";
                while ((s = reader.readLine()) != null) {
                    com.adventnet.appmanager.logging.AMLog.info("Stream::" + s);
                }
                reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
                while ((s = reader.readLine()) != null) {
                    com.adventnet.appmanager.logging.AMLog.info("ErrorStream::" + s + " for the process::" + p);
                    if (s.indexOf("recognized as an internal or external command") != -1) {//NO I18N
                        resultVal = false;
                        break;
                    } else {
                        resultVal = true;
                    }

                }

                reader.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true when the first space-separated token holds a slash or backslash, so
     * "/opt/run.sh -x" gives true and "ls -l" gives false. A null, empty or all-space command
     * returns true, and only the first token is ever examined.
     */
    public static boolean shouldAppend(String cmd) {

        boolean toreturn = true;
        int temp = 1;
        if (cmd != null) {
            StringTokenizer token = new StringTokenizer(cmd, " ");//NO I18N
            while (token.hasMoreTokens()) {
                if (temp == 1) {
                    String first = token.nextToken();
                    if (first != null) {
                        if ((first.indexOf("/") == -1) && (first.indexOf("\\") == -1)) {
                            toreturn = false;
                        } else {
                            toreturn = true;
                        }
                    }
                    return toreturn;
                } else {
                    temp++;
                }
            }
        }
        return toreturn;
    }

    private static ArrayList getRemoteHostDetailList(String hostDetailQuery, int actionID) throws SQLException {
        ArrayList<Properties> hostList = new ArrayList<Properties>();

        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(hostDetailQuery);
            while (rs.next()) {

                Properties hostProps = new Properties();
                // Properties rejects null values, so a null in any of these columns makes
                // setProperty throw NullPointerException.
                hostProps.setProperty("targetAddress", rs.getString("HOSTNAME"));//NO I18N
                hostProps.setProperty("userName", rs.getString("USERNAME"));//NO I18N
                hostProps.setProperty("password", FormatUtil.decodeSplCharacters(rs.getString("PASSWORD")));//NO I18N
                hostProps.setProperty("prompt", org.htmlparser.util.Translate.decode(rs.getString("PROMPT")));//NO I18N
                hostProps.setProperty("port", rs.getString("PORT"));//NO I18N
                hostProps.setProperty("MODE", rs.getString("MODE"));//NO I18N
                // Login and password prompts are matched by a single colon for every host.
                hostProps.setProperty("loginPrompt", ":");//NO I18N
                hostProps.setProperty("passwordPrompt", ":");//NO I18N
                hostProps.setProperty("debug", "true");//NO I18N
                hostProps.setProperty("actionId", String.valueOf(actionID));

                // This flag overrides whatever MODE the row stored, and executeRemoteAction later
                // turns SSH_KEY back into SSH plus a private key.
                if ("keyBasedAuth".equals(rs.getString("SNMPCOMMUNITY"))) {
                    hostProps.setProperty("MODE", "SSH_KEY");//NO I18N
                }
                hostList.add(hostProps);
            }
        } catch (SQLException e) {
            throw e;
        } finally {
            AMConnectionPool.closeResultSet(rs);

        }

        return hostList;
    }

    public static Hashtable executeRemoteAction(Properties hostProps, String sc, String cmd, String dirToExec, Hashtable result, int timeout) {
        Hashtable output = new Hashtable();
        String cmdPrompt = "$";//NO I18N

        cmdPrompt = org.htmlparser.util.Translate.decode(hostProps.getProperty("prompt"));//NO I18N
        String monitoringmode = hostProps.getProperty("MODE");//NO I18N
        if (monitoringmode != null && monitoringmode.equals("WMI")) {//NO I18N
            hostProps.setProperty("HostName", hostProps.getProperty("targetAddress"));//NO I18N
            hostProps.setProperty("UserName", hostProps.getProperty("userName"));//NO I18N
            hostProps.setProperty("Password", hostProps.getProperty("password"));//NO I18N
            // Each backslash is doubled before the path goes to PowerShell, so C:\dir becomes
            // C:\\dir.
            dirToExec = dirToExec.replace("\\", "\\\\");//NO I18N
            StringBuffer psArgs = new StringBuffer();
            psArgs = gettingPowershellArguments(psArgs, cmd.trim(), dirToExec.trim(), timeout);
            String response = PowershellUtil.getPSOutput(hostProps, "RemoteFileExecution.ps1", false, psArgs.toString(), null, timeout);
            StringTokenizer stringTokenizer = new StringTokenizer(response, "-");
            // The code is the text before the first dash, so "200-done" gives "200". An empty or
            // all-dash response makes nextToken throw, and nothing in this method catches it.
            String errorCode = stringTokenizer.nextToken();
            if (errorCode.equals("200")) {
                output.put("Success", "Success");
                output.put("responseCode", errorCode);
            } else if (errorCode.equals("400") || errorCode.equals("401") || errorCode.equals("402") || errorCode.equals("403")) {
                output.put("responseCode", errorCode);
                String errorMessage = FormatUtil.getString("am.remotefile.execute.errorcode." + errorCode); //NO I18N
                if (errorCode.equals("400")) {
                    output.put("ErrorMsg", errorMessage + " " + FormatUtil.getString("am.remotefile.troubleshooting.link")); //NO I18N
                } else {
                    output.put("ErrorMsg", errorMessage); //NO I18N
                }
            } else {
                output.put("responseCode", "404");
                output.put("ErrorMsg", errorCode + " " + FormatUtil.getString("am.remotefile.troubleshooting.link")); //NO I18N
            }
            AMLog.logActionInfo("Response from PowershellUtil for ActionId  " + hostProps.getProperty("actionId") + " is : " + response); // NO I18N
            return output;
        }
        // Key-based hosts run as plain SSH with a private key looked up by action id and host. The
        // actionId property must parse as a long, which getRemoteHostDetailList guarantees.
        if (monitoringmode != null && monitoringmode.equals("SSH_KEY")) { //NO I18N
            String sshPKAuthChecked = "checked";
            monitoringmode = "SSH"; //NO I18N
            hostProps.setProperty("SNMPCOMMUNITY", "keyBasedAuth");
            hostProps.setProperty("useCanonicalHostname", "false");//NO I18N
            long actionId = Long.parseLong(hostProps.getProperty("actionId"));//NO I18N
            String targetAddress = hostProps.getProperty("targetAddress");//NO I18N
            hostProps.setProperty("privateKey", SSHKeyHandlerUtil.getSSHKeyForActionHost(actionId, targetAddress));//NO I18N
            hostProps.setProperty("MODE", "SSH");//NO I18N
        }
        try {
            // Order matters: the prompt comes first, then the two echo $? lines report the exit
            // status of cd and then of the script. Their output is read back below under the keys
            // "echo $?" and "echo $?1".
            ArrayList ht = new ArrayList();
            ht.add(cmdPrompt);
            ht.add("cd " + dirToExec);//NO I18N
            ht.add("echo $?");
            ht.add(sc + " " + cmd);//NO I18N
            ht.add("echo $?");
            CLISession sess = null;
            CLITelnetHandler cliTelnetHandler = null;
            try {
                cliTelnetHandler = CLITelnetHandler.getInstance();

                sess = cliTelnetHandler.getCLISession(hostProps);

            } catch (Exception exc) {
                exc.printStackTrace();
                // Login failures are split by message text into a passphrase error and a general
                // authentication or prompt error; either one returns the empty output with the
                // reason placed in result.
                if (exc instanceof LoginException) {
                    String message = exc.getMessage();
                    if (message != null && (message.indexOf("Invalid passphrase") != -1 || message.indexOf("Assertion failed, next byte value") != -1)) {
                        result.put("message", FormatUtil.getString("am.webclient.discovery.host.invalid.passphrase.text"));
                        return output;
                    } else {
                        result.put("message", FormatUtil.getString("am.webclient.discovery.host.authenticationandprompt.text"));
                        return output;
                    }
                }
                if (exc.getMessage() != null && exc.getMessage().indexOf("Unable to connect:") != -1) {//NO I18N
                    result.put("message", FormatUtil.getString("am.webclient.exeprogram.hostname.text"));
                    return output;
                }

            }
            output = cliTelnetHandler.getCommandOutputforScript(sess, ht, timeout, "action", false);//NO I18N

            // keep only the first line of each exit-status echo
            if (output.get("echo $?") != null) {
                StringTokenizer st = new StringTokenizer((String) output.get("echo $?"), "\n");
                if (st.hasMoreTokens()) {
                    String token = st.nextToken().trim();
                    output.put("echo $?", token);
                }
            }
            if (output.get("echo $?1") != null) {
                StringTokenizer st = new StringTokenizer((String) output.get("echo $?1"), "\n");
                if (st.hasMoreTokens()) {
                    String token = st.nextToken().trim();
                    output.put("echo $?1", token);
                }
            }

            output.put("serversite", "remote");
            if (sess != null) {
                cliTelnetHandler.close(sess, "Default");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Only WMI mode reads anything. A null hostProps or any other mode returns an empty table.
     */
    public static Hashtable getRemoteFileContent(Properties hostProps, Hashtable result, String filePath, int timeout) {

        Hashtable output = new Hashtable();
        String cmdPrompt = "$";
        String monitoringMode = "";

        if (hostProps != null) {
            cmdPrompt = (hostProps.getProperty("prompt") != null ? org.htmlparser.util.Translate.decode(hostProps.getProperty("prompt")) : cmdPrompt);//NO I18N
            monitoringMode = (hostProps.getProperty("MODE") != null ? hostProps.getProperty("MODE") : monitoringMode);//NO I18N

        }

        if (monitoringMode != null && monitoringMode.equals("WMI")) {//NO I18N
            hostProps.setProperty("HostName", hostProps.getProperty("targetAddress"));//NO I18N
            hostProps.setProperty("UserName", hostProps.getProperty("userName"));//NO I18N
            hostProps.setProperty("Password", hostProps.getProperty("password"));//NO I18N
            StringBuffer psArgs = new StringBuffer();
            // File path and timeout are joined with the same non-breaking space separator that the
            // command arguments use.
            psArgs.append(WMIUtil.escapePSArgs(filePath)).append('\u00a0').append(WMIUtil.escapePSArgs(String.valueOf(timeout)));
            String response = PowershellUtil.getPSOutput(hostProps, "RemoteFileContentRead.ps1", false, psArgs.toString(), null, timeout);
            // String.split drops trailing empty parts, so "200_DEL_" yields one element and
            // reading responseVal[1] below throws; a response without the delimiter does the same
            // on a 200 code.
            String[] responseVal = response.split("_DEL_");         // Want to split the errorcode and fileContent from response as string(error code)_DEL_(fileContent)
            String errorCode = responseVal[0];
            if (errorCode.equals("200")) {
                output.put("Success", "Success");
                output.put("responseCode", errorCode);
                output.put("scriptoutput", responseVal[1]);
                output.put("mode", "Powershell");
            } else if (errorCode.equals("400") || errorCode.equals("401") || errorCode.equals("402") || errorCode.equals("403")) {
                String errorMessage = FormatUtil.getString("am.remotefile.execute.errorcode." + errorCode); //NO I18N
                output.put("responseCode", errorCode);
                if (errorCode.equals("400")) {
                    output.put("ErrorMsg", errorMessage + " " + FormatUtil.getString("am.remotefile.troubleshooting.link")); //NO I18N
                } else {
                    output.put("ErrorMsg", errorMessage); //NO I18N
                }
            } else {
                output.put("responseCode", "404");
                output.put("ErrorMsg", errorCode + " " + FormatUtil.getString("am.remotefile.troubleshooting.link")); //NO I18N
            }
            AMLog.logActionInfo("Response from PowershellUtil for ActionId  " + hostProps.getProperty("actionId") + " is : " + response); // NO I18N
        }
        return output;
    }

    private static StringBuffer gettingPowershellArguments(StringBuffer psArgs, String cmd, String dirToExec, int timeout) {
        StringBuffer forArgs = new StringBuffer();
        int count = 0;
        boolean isDirectoryAndTimeoutAdded = false;
        for (int i = 0; i < cmd.length(); i++) {
            // A space splits arguments only while an even number of double quotes has been seen,
            // so spaces inside quotes stay in the argument and the quote characters themselves are
            // dropped. Example: cmd run.bat "a b" c with timeout 30 gives run.bat, dir, 30, a b,
            // c, joined by non-breaking spaces.
            if (cmd.charAt(i) == ' ' && (count % 2 == 0 || count == 0)) {
                psArgs.append(WMIUtil.escapePSArgs(forArgs.toString()));
                forArgs = new StringBuffer();
                // The directory and timeout always go right after the first token, so the script
                // receives them as its second and third arguments whether or not the command has
                // further arguments.
                if (!isDirectoryAndTimeoutAdded) {
                    psArgs.append('\u00a0').append(WMIUtil.escapePSArgs(dirToExec)).append('\u00a0').append(WMIUtil.escapePSArgs(String.valueOf(timeout)));
                    isDirectoryAndTimeoutAdded = true;
                }
                // Arguments are joined with a non-breaking space rather than a plain one, so a
                // space kept inside a quoted argument is not read as a separator.
                psArgs.append('\u00a0');
            } else if (cmd.charAt(i) == '"') {
                count++;
            } else {
                forArgs.append(cmd.charAt(i));
            }
        }
        psArgs.append(WMIUtil.escapePSArgs(forArgs.toString()));
        if (!isDirectoryAndTimeoutAdded) {
            psArgs.append('\u00a0').append(WMIUtil.escapePSArgs(dirToExec)).append('\u00a0').append(WMIUtil.escapePSArgs(String.valueOf(timeout)));
        }
        return psArgs;
    }

    /**
     * Tags are handled in the order given, and each of $1 to $7 adds one OID to oidStr and one
     * value to trapArry at the same position. Example: tags {"$3", "$1"} give two OIDs and the
     * values [HOSTNAME, MONITORNAME]. Unknown tags are skipped, and repeated tags add duplicates.
     */
    private static HashMap createTrapArray(String[] tagM, ArrayList trapArry, HashMap resultValues, boolean trapBool) {

        HashMap trapMap = new HashMap();
        String oidStr = "";
        if (trapBool) {
            for (int i = 0; i < tagM.length; i++) {
                if (tagM[i].equals("$1")) {
                    // Every OID is written with a leading comma, so a non-empty oidStr always
                    // starts with ",".
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.2";
                    // A missing value becomes "-" so that trapArry stays aligned with oidStr.
                    trapArry.add((String) resultValues.get("MONITORNAME") != null ? (String) resultValues.get("MONITORNAME") : "-");//NO I18N
                }
                if (tagM[i].equals("$2")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.3";
                    trapArry.add((String) resultValues.get("MONITORTYPE") != null ? (String) resultValues.get("MONITORTYPE") : "-");//NO I18N
                }
                if (tagM[i].equals("$3")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.4";
                    trapArry.add((String) resultValues.get("HOSTNAME") != null ? (String) resultValues.get("HOSTNAME") : "-");//NO I18N
                }
                if (tagM[i].equals("$4")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.5";
                    trapArry.add((String) resultValues.get("ATTRIBUTE") != null ? (String) resultValues.get("ATTRIBUTE") : "-");//NO I18N
                }
                if (tagM[i].equals("$5")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.6";
                    trapArry.add((String) resultValues.get("SEVERITY") != null ? (String) resultValues.get("SEVERITY") : "-");//NO I18N
                }
                if (tagM[i].equals("$6")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.7";
                    trapArry.add((String) resultValues.get("DATE") != null ? (String) resultValues.get("DATE") : "-");//NO I18N
                }
                if (tagM[i].equals("$7")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.8";
                    trapArry.add((String) resultValues.get("RCAMESSAGE") != null ? (String) resultValues.get("RCAMESSAGE") : "-");//NO I18N
                }

            }
        } else {
            // With trapBool false, the same OIDs are listed but every value is "-".
            for (int i = 0; i < tagM.length; i++) {
                if (tagM[i].equals("$1")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.2";
                    trapArry.add("-");//NO I18N
                }
                if (tagM[i].equals("$2")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.3";
                    trapArry.add("-");//NO I18N
                }
                if (tagM[i].equals("$3")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.4";
                    trapArry.add("-");//NO I18N
                }
                if (tagM[i].equals("$4")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.5";
                    trapArry.add("-");//NO I18N
                }
                if (tagM[i].equals("$5")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.6";
                    trapArry.add("-");//NO I18N
                }
                if (tagM[i].equals("$6")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.7";
                    trapArry.add("-");//NO I18N
                }
                if (tagM[i].equals("$7")) {
                    oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.8";
                    trapArry.add("-");//NO I18N
                }

            }
        }
        // trapArry is the caller's own list, filled in place and also returned in the map.
        trapMap.put("trapArry", trapArry);//NO I18N
        trapMap.put("oidStr", oidStr);//NO I18N
        return trapMap;
    }
}
