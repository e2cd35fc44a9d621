package com.me.apm.server.powershell.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Runs the PowerShell scripts of the server (conf/application/scripts/powershell) and gives back
 * what they print.
 *
 * The script gets the target as -HostName and -UserName; the password goes in the environment
 * variable APM_PS_PASSWORD, so it shows in no process list. The script's own arguments follow.
 * Error lines of the script are wrapped in &lt;--ErrorStarts--&gt; ... &lt;--ErrorEnds--&gt;
 * (read by PowershellErrorHandler).
 */
public class PowershellUtil {

    public static final String SCRIPT_DIRECTORY = System.getProperty("webnms.rootdir", ".") + File.separator + "conf" + File.separator + "application" // No I18N
            + File.separator + "scripts" + File.separator + "powershell"; // No I18N

    public static final String TIMEOUT_ERROR = "<--ErrorStarts-->Error: Timeout Exceeded<--ErrorEnds-->"; // No I18N

    public PowershellUtil() {
    }

    private static String getExecutable() {
        String configured = System.getProperty("am.powershell.path"); // No I18N
        if (configured != null && configured.trim().length() > 0) {
            return configured.trim();
        }
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows") ? "powershell.exe" : "pwsh"; // No I18N
    }

    /**
     * Runs a script against the host of hostProps (HostName, UserName, Password).
     *
     * @param scriptName  file name of the script in the script folder
     * @param localScript true when the script works on this server only (no target host)
     * @param scriptArgs  the script's own arguments, as PowerShell reads them (may be null)
     * @param workingDir  folder to run in (null or empty: the script folder)
     * @param timeout     seconds to wait for the script
     * @return the script's output; on failure an error wrapped as the scripts do
     */
    public static String getPSOutput(Properties hostProps, String scriptName, boolean localScript, String scriptArgs, String workingDir, int timeout) {
        File script = new File(SCRIPT_DIRECTORY, scriptName);
        if (!script.isFile()) {
            AMLog.debug("PowershellUtil :: getPSOutput :: script not found : " + script.getAbsolutePath());
            return "<--ErrorStarts-->Script not found: " + scriptName + "<--ErrorEnds-->"; // No I18N
        }
        List<String> command = new ArrayList<String>();
        command.add(getExecutable());
        command.add("-NoProfile"); // No I18N
        command.add("-NonInteractive"); // No I18N
        command.add("-ExecutionPolicy"); // No I18N
        command.add("Bypass"); // No I18N
        StringBuilder invocation = new StringBuilder("& '").append(script.getAbsolutePath().replace("'", "''")).append('\''); // No I18N
        if (!localScript && hostProps != null) {
            appendParam(invocation, "HostName", hostProps.getProperty("HostName")); // No I18N
            appendParam(invocation, "UserName", hostProps.getProperty("UserName")); // No I18N
        }
        if (scriptArgs != null && scriptArgs.trim().length() > 0) {
            invocation.append(' ').append(scriptArgs.trim());
        }
        command.add("-Command"); // No I18N
        command.add(invocation.toString());

        ProcessBuilder pb = new ProcessBuilder(command);
        pb.redirectErrorStream(true);
        pb.directory(workingDir != null && workingDir.trim().length() > 0 ? new File(workingDir) : script.getParentFile());
        if (!localScript && hostProps != null && hostProps.getProperty("Password") != null) {
            pb.environment().put("APM_PS_PASSWORD", hostProps.getProperty("Password")); // No I18N
        }
        Process process = null;
        try {
            process = pb.start();
            process.getOutputStream().close();
            final InputStream in = process.getInputStream();
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            Thread reader = new Thread(() -> {
                byte[] buf = new byte[4096];
                int n;
                try {
                    while ((n = in.read(buf)) != -1) {
                        synchronized (out) {
                            out.write(buf, 0, n);
                        }
                    }
                } catch (Exception e) {
                    // stream closed when the process is ended
                }
            }, "PowershellOutput-" + scriptName); // No I18N
            reader.setDaemon(true);
            reader.start();
            boolean finished = process.waitFor(timeout > 0 ? timeout : 300, TimeUnit.SECONDS);
            if (!finished) {
                process.destroyForcibly();
                AMLog.debug("PowershellUtil :: getPSOutput :: " + scriptName + " timed out after " + timeout + " s");
                return TIMEOUT_ERROR;
            }
            reader.join(5000);
            synchronized (out) {
                return out.toString("UTF-8").trim(); // No I18N
            }
        } catch (Exception e) {
            AMLog.debug("PowershellUtil :: getPSOutput :: " + scriptName + " : " + e.getMessage());
            return "<--ErrorStarts-->" + e.getMessage() + "<--ErrorEnds-->"; // No I18N
        } finally {
            if (process != null && process.isAlive()) {
                process.destroyForcibly();
            }
        }
    }

    /** getPSOutput; with argsAsOneValue the argument text is passed as one quoted value. */
    public static String getPSOutputWithPb(Properties hostProps, String scriptName, boolean localScript, String scriptArgs, boolean argsAsOneValue, String workingDir, int timeout) {
        String args = scriptArgs;
        if (argsAsOneValue && scriptArgs != null && scriptArgs.length() > 0) {
            args = "'" + scriptArgs.replace("'", "''") + "'";
        }
        return getPSOutput(hostProps, scriptName, localScript, args, workingDir, timeout);
    }

    private static void appendParam(StringBuilder invocation, String name, String value) {
        if (value != null && value.length() > 0) {
            invocation.append(" -").append(name).append(" '").append(value.replace("'", "''")).append('\'');
        }
    }

    /** As getPSOutput, with the script's arguments as a list (each already escaped). */
    public static String getPSOutputWithPb(Properties hostProps, String scriptName, boolean localScript, List<String> psArgs, String workingDir, int timeout) {
        return getPSOutput(hostProps, scriptName, localScript, psArgs == null ? null : String.join(" ", psArgs), workingDir, timeout);
    }

    /**
     * Runs the script; with outputType "OutputfromCSV" the CSV lines it prints are put into
     * hostProps under "Raw CSV Output" (a List of String[], the header row first), and an error
     * it reports under "ErrorMsg".
     */
    public static void getPSOutputWithPb(Properties hostProps, String scriptName, boolean localScript, List<String> psArgs, String workingDir, int timeout, String outputType) {
        String output = getPSOutputWithPb(hostProps, scriptName, localScript, psArgs, workingDir, timeout);
        int error = output.indexOf("<--ErrorStarts-->");
        if (error > -1) {
            hostProps.put("ErrorMsg", output.substring(error).replace("<--ErrorStarts-->", "").replace("<--ErrorEnds-->", "").trim()); // No I18N
            output = output.substring(0, error);
        }
        if ("OutputfromCSV".equals(outputType)) { // No I18N
            List<String[]> rows = new ArrayList<String[]>();
            for (String line : output.split("\r?\n")) {
                if (line.trim().length() > 0) {
                    rows.add(splitCsv(line));
                }
            }
            hostProps.put("Raw CSV Output", rows); // No I18N
        }
    }

    private static String[] splitCsv(String line) {
        List<String> cells = new ArrayList<String>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    cell.append('"');
                    i++;
                } else {
                    quoted = !quoted;
                }
            } else if (c == ',' && !quoted) {
                cells.add(cell.toString());
                cell.setLength(0);
            } else {
                cell.append(c);
            }
        }
        cells.add(cell.toString());
        return cells.toArray(new String[0]);
    }

    /**
     * Whether a PowerShell session to the host of props (HostName, UserName, Password, Timeout)
     * can be opened: "authentication" passed or failed, with "error" on failure.
     */
    public Properties checkAuthenticationPowershell(Properties props) {
        Properties result = new Properties();
        int timeout = 300;
        try {
            timeout = Integer.parseInt(props.getProperty("Timeout", "300").trim()); // No I18N
        } catch (NumberFormatException e) {
            timeout = 300;
        }
        String output = getPSOutput(props, "TestConnectivity.ps1", false, null, "", timeout); // No I18N
        int error = output.indexOf("<--ErrorStarts-->");
        if (error > -1) {
            result.setProperty("authentication", "failed"); // No I18N
            result.setProperty("error", output.substring(error).replace("<--ErrorStarts-->", "").replace("<--ErrorEnds-->", "").trim()); // No I18N
        } else {
            result.setProperty("authentication", "passed"); // No I18N
        }
        return result;
    }
}
