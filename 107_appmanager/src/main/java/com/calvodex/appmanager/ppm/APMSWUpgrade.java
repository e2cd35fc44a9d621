/*
 * Waits for the server to record a shutdown in status.txt, runs the EasyUpdateManager script on a
 * .ppm file, and then restarts the server. The .ppm path comes from the first argument, or else
 * from the first line of ppmname.txt, which must name an existing .ppm file under the current
 * directory. After the upgrade it waits a bounded delay and then polls for leftover processes
 * whose command line contains the working directory. Restart is cmd.exe with
 * startApplicationsManager.bat on Windows; elsewhere it is stopPGSQL.sh, then
 * startApplicationsManager.sh unless the path came from ppmname.txt. Every step logs through the
 * static writer that main opens first and closes last.
 */
package com.calvodex.appmanager.ppm;

import com.adventnet.appmanager.util.ProcessBuilderUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

/**
 *
 * This utility finds out whether the APM Server is shutdown; once it is shutdown, it validates the ppm file location,
 * performs the upgrade and starts the server again.
 *
 */
public class APMSWUpgrade {

    /**
     * Shared log writer used by writeOutputIntoFile. It is assigned at the start of main, so any
     * logging call made before that finds it null.
     */
    static FileWriter fw = null;
    /**
     * Second-resolution stamp put before each log line. main declares its own minute-resolution
     * format for the log file name, which hides this field inside main.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
    private static final String WORKING_DIR = System.getProperty("user.dir");
    /**
     * Timeout handed to ProcessBuilderUtil for each process scan. Integer.getInteger falls back to
     * 10000 when the system property is missing or not a number.
     */
    private static final int PROCESS_SCAN_TIMEOUT_MS = Integer.getInteger("apm.process.scan.timeout.ms", 10000);
    /**
     * Together with the retry limit below, the leftover-process check sleeps at most 6 × 10 s = 60
     * s, plus the time the scans themselves take.
     */
    private static final long PROCESS_CHECK_WAIT_MILLIS = 10000L;
    private static final int MAX_PROCESS_CHECK_RETRIES = 6;

    public static void main(String[] args) throws Exception {
        Date date = new Date(getCurrentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HH_mm");
        // The name has minute resolution, and FileWriter(File) truncates, so a second run within
        // the same minute overwrites the earlier log.
        File logFile = new File(System.getProperty("user.dir")+File.separator+".."+File.separator+"logs"+File.separator+"EE_Upgrade_"+sdf.format(date)+".txt");
        fw = new FileWriter(logFile);

        boolean isLinuxWrapperService = false;
        try {
            String ppmNamewithPath = null;
            // A path given as an argument wins and skips ppmname.txt; isLinuxWrapperService stays
            // false on this route.
            if (args != null && args.length > 0) {
                ppmNamewithPath = args[0];
            }

            if (ppmNamewithPath == null) {
                File ppmName = new File("./ppmname.txt");
                writeOutputIntoFile("APMSWUpgrade :: Reading ppm location from ppmname.txt file : "+ppmName.getCanonicalPath());
                if(ppmName.exists()) {
                    StringBuilder resultStringBuilder = new StringBuilder();
                    // Only the first line is read; any further lines are ignored.
                    try (BufferedReader br = new BufferedReader(new FileReader(ppmName))) {
                        String line;
                        if ((line = br.readLine()) != null) {
                            resultStringBuilder.append(line);
                        }
                    }

                    // The file is deleted before its content is checked, so an invalid path is
                    // consumed too and will not be retried on the next run.
                    ppmName.delete();
                    File ppmLocation = new File(resultStringBuilder.toString());
                    String ppmPath = ppmLocation.getCanonicalPath();
                    writeOutputIntoFile("APMSWUpgrade :: PPM Location from file : "+ppmPath);

                    // Canonical paths resolve "..", so a value like ../x.ppm that leaves the
                    // current directory fails the prefix test and is rejected.
                    if (ppmLocation.exists() && ppmPath.startsWith(new File(".").getCanonicalPath()) && ppmPath.endsWith(".ppm")) {
                        ppmNamewithPath = ppmPath;
                        // Marks that the path came from ppmname.txt; on non-Windows hosts this
                        // later suppresses the explicit startApplicationsManager.sh launch.
                        isLinuxWrapperService = true;
                    } else {
                        writeOutputIntoFile("APMSWUpgrade :: PPM Location is invalid : "+ppmPath);
                    }
                } else {
                    writeOutputIntoFile("APMSWUpgrade :: File does not exist : "+ppmName.getCanonicalPath());
                }
            }

            // The exit status is 0 even though nothing was upgraded. Every log line was already
            // flushed, so the log keeps its content although System.exit skips the finally block.
            if(ppmNamewithPath == null) {
                writeOutputIntoFile("APMSWUpgrade :: Since PPM Location is invalid, exiting.");
                System.exit(0);
                return;
            }

            // A path from the argument is canonicalised here too, so the scripts always receive an
            // absolute path.
            ppmNamewithPath = new File(ppmNamewithPath).getCanonicalPath();
            int count = 0;
            boolean ret = true;
            String os = System.getProperty("os.name");
            String[] commandPath = null;
            // Case-insensitive "windows" check on os.name; the same test is repeated below to pick
            // the script syntax and the restart branch.
            if (os != null && os.trim().toLowerCase().indexOf("windows") != -1) {
                commandPath = new String[]{System.getenv("SystemRoot") + File.separator + "System32" + File.separator + "cmd.exe"};
            } else {
                commandPath = new String[]{"/bin/sh"};//No I18N
            }
            while (ret) {
                // Read again on every pass from the process's current directory. A missing file
                // throws NoSuchFileException, which the outer catch logs, ending the run.
                String content = new String(Files.readAllBytes(Paths.get("status.txt")));
                writeOutputIntoFile("Content in the status.txt file :" + content);
                // Case-insensitive substring test, so any text containing "shutdown" counts as
                // stopped. new String never returns null, so the null check never triggers.
                if (content != null && content.toLowerCase().contains("shutdown")) {
                    List<String> scriptArgs = new ArrayList<>();
                    writeOutputIntoFile("Applications Manager got shutdown.. Going to upgrade the Applications Manager with PPM file in the location : " + ppmNamewithPath);
                    if (os != null && os.trim().toLowerCase().indexOf("windows") != -1) {
                        scriptArgs.add("/C");
                        // This relative Windows path is resolved against WORKING_DIR, which
                        // pb.directory sets a few lines below. The non-Windows script path is
                        // already absolute.
                        scriptArgs.add("..\\bin\\EasyUpdateManager.bat");
                        scriptArgs.add(ppmNamewithPath);
                    } else {
                        scriptArgs.add(WORKING_DIR+"/../bin/EasyUpdateManager.sh");
                        scriptArgs.add(ppmNamewithPath);
                    }

                    // The command is the shell followed by scriptArgs, e.g. [/bin/sh,
                    // <WORKING_DIR>/../bin/EasyUpdateManager.sh, <ppm path>].
                    ProcessBuilder pb = new ProcessBuilder(commandPath);
                    if (os != null && os.trim().toLowerCase().indexOf("windows") != -1) {
                        pb.directory(new File(WORKING_DIR));
                    }
                    if (scriptArgs != null) {
                        pb.command().addAll(scriptArgs);
                    }

                    writeOutputIntoFile("[UPGRADE] :: Executing the pb commands : "+String.join("++", pb.command()));
                    Process upgradeProcess = pb.start();

                    try {
                        writeOutputIntoFile("upgrade start time " + new Date(System.currentTimeMillis()).toLocaleString());
                        writeOutputIntoFile("[UPGRADE] waitFor Started");

                        InputStream is = null;
                        InputStream es = null;
                        is = upgradeProcess.getInputStream();
                        es = upgradeProcess.getErrorStream();

                        // Both readers share the log writer with this thread. They are started
                        // before waitFor so the child's output is taken while it runs, not only
                        // after it ends.
                        ReaderThread inpThread = new ReaderThread(is, fw);
                        ReaderThread errThread = new ReaderThread(es, fw);
                        inpThread.start();// start input reader thread
                        errThread.start();

                        // Wait for process completion
                        upgradeProcess.waitFor();

                        // A non-zero exit is only logged; the restart sequence below still runs.
                        int exitCode = upgradeProcess.exitValue();
                        writeOutputIntoFile("[UPGRADE] Process completed. Exit code : " + exitCode);

                        // Log a non-zero exit code
                        if (exitCode != 0) {
                            writeOutputIntoFile("[UPGRADE][ERROR] Non-zero exit code detected");
                        }

                        writeOutputIntoFile("[UPGRADE] waitFor Completed ");
                        writeOutputIntoFile("upgrade End time " + new Date(System.currentTimeMillis()).toLocaleString());

                    } catch(Exception e1) {
                        writeOutputIntoFile("[UPGRADE] Problem in reading Upgrade Process output/error " + e1.getMessage());
                        StringWriter esw = new StringWriter();
                        e1.printStackTrace(new PrintWriter(esw));
                        writeOutputIntoFile("[UPGRADE] Problem in reading Upgrade Process output/error " + esw.toString());
                        // The key file is also deleted unconditionally a few lines below, so it is
                        // removed on both the success and the exception path.
                        Files.deleteIfExists(Paths.get("EC_Upgrade_Key.properties"));
                    }

                    writeOutputIntoFile(" Waiting Started. Rename com and classes folders.");
                    Files.deleteIfExists(Paths.get("EC_Upgrade_Key.properties"));
                    writeOutputIntoFile(" Deleted the EC_Upgrade_Key.properties");

                    // Defaults to 60000 ms. A value that fails to parse keeps the default and logs
                    // a note instead of aborting.
                    long delayMillis = 60000L;
                    String delayProp = System.getProperty("apm.upgrade.start.delay.millis");

                    if (delayProp != null && !delayProp.trim().isEmpty()) {
                        try {
                            delayMillis = Long.parseLong(delayProp.trim());
                        } catch (Exception ignored) {
                            writeOutputIntoFile("[INFO] Invalid apm.upgrade.start.delay.millis value [" + delayProp + "], using default 60000 ms");
                        }
                    }

                    // Clamps the delay to between 1000 and 600000 ms: 0 or a negative value
                    // becomes 1000, and 900000 becomes 600000.
                    delayMillis = Math.max(1000L, Math.min(delayMillis, 600000L));
                    writeOutputIntoFile("[INFO] Waiting for " + delayMillis + " ms before startup");
                    Thread.sleep(delayMillis);

                    writeOutputIntoFile("[CHECK] Ensuring no leftover process exists after upgrade...");

                    // Each pass that still sees a process sleeps 10 s, then counts. The sixth
                    // increment reaches the limit and the loop exits, so the start goes ahead even
                    // if a process remains.
                    int retryCount = 0;
                    while (true) {
                        Boolean running = isAnyAPMProcessRunning();
                        // null means the scan itself threw. It is treated like "not running" and
                        // the restart proceeds.
                        if (running == null) {
                            writeOutputIntoFile("[CHECK] Process detection failed. Proceeding cautiously.");
                            break;
                        }

                        if (!running) {
                            break;
                        }

                        writeOutputIntoFile("[CHECK] Process still running. Waiting... Retry: " + retryCount);
                        Thread.sleep(PROCESS_CHECK_WAIT_MILLIS);

                        if (++retryCount >= MAX_PROCESS_CHECK_RETRIES) {
                            writeOutputIntoFile("[CHECK] Max retries reached. Proceeding with start anyway.");
                            break;
                        }
                    }

                    if (os != null && os.trim().toLowerCase().indexOf("windows") != -1) {
                        List<String> scriptStartArgs = new ArrayList<>();
                        scriptStartArgs.add("/C");
                        scriptStartArgs.add("startApplicationsManager.bat");

                        // With redirectErrorStream(true), Process.getErrorStream reads EOF at
                        // once. All batch output therefore arrives through the second reader and
                        // is logged without the "Error :" prefix.
                        ProcessBuilder pbStart = new ProcessBuilder(commandPath);
                        pbStart.command().addAll(scriptStartArgs);
                        pbStart.redirectErrorStream(true);
                        pbStart.directory(new File(WORKING_DIR+File.separator+"..").getAbsoluteFile());
                        Process startProcess = pbStart.start();

                        BufferedReader sbr = new BufferedReader(new InputStreamReader(
                                startProcess.getErrorStream()));
                        String sline = null;
                        while ((sline = sbr.readLine()) != null) {
                            writeOutputIntoFile("Error : " + sline);
                        }

                        BufferedReader sbr1 = new BufferedReader(new InputStreamReader(
                                startProcess.getInputStream()));
                        String sline1 = null;
                        while ((sline1 = sbr1.readLine()) != null) {
                            writeOutputIntoFile(sline1);
                        }

                        // The read loops above already block until the batch closes its output;
                        // waitFor then collects its termination.
                        startProcess.waitFor();
                    } else {
                        // Stop the remaining processes with stopPGSQL.sh before starting again
                        List<String> scriptStopArgs = new ArrayList<>();
                        // The stop script is resolved under WORKING_DIR/bin. Its stdout is read to
                        // the end before stderr is read at all.
                        scriptStopArgs.add(WORKING_DIR+File.separator+"bin"+File.separator+"stopPGSQL.sh");

                        ProcessBuilder pbStop = new ProcessBuilder(commandPath);
                        pbStop.command().addAll(scriptStopArgs);
                        Process shutDownProcess1 = pbStop.start();

                        BufferedReader br3 = new BufferedReader(new InputStreamReader(shutDownProcess1.getInputStream()));
                        String line3 = null;
                        while ((line3 = br3.readLine()) != null) {
                            writeOutputIntoFile(line3);
                        }

                        BufferedReader br4 = new BufferedReader(new InputStreamReader(shutDownProcess1.getErrorStream()));
                        String line4 = null;
                        while ((line4 = br4.readLine()) != null) {
                            writeOutputIntoFile("Error : " + line4);
                        }

                        shutDownProcess1.waitFor();

                        // Only reached when the .ppm path came from the argument, not from
                        // ppmname.txt.
                        if(!isLinuxWrapperService) {
                            List<String> scriptStartArgs = new ArrayList<>();
                            scriptStartArgs.add(WORKING_DIR+File.separator+".."+File.separator+"startApplicationsManager.sh");
                            scriptStartArgs.add("&");

                            ProcessBuilder pbStart = new ProcessBuilder(commandPath);
                            pbStart.command().addAll(scriptStartArgs);
                            pbStart.redirectErrorStream(true);
                            pbStart.directory(new File(WORKING_DIR+File.separator+"..").getAbsoluteFile());
                            Process startProcess = pbStart.start();

                            // Error output is merged here too, so this loop ends at once and the
                            // second loop logs everything. There is no waitFor on the start
                            // process.
                            BufferedReader sbr = new BufferedReader(new InputStreamReader(
                                    startProcess.getErrorStream()));
                            String sline = null;
                            while ((sline = sbr.readLine()) != null) {
                                writeOutputIntoFile(sline);
                            }

                            BufferedReader sbr1 = new BufferedReader(new InputStreamReader(
                                    startProcess.getInputStream()));
                            String sline1 = null;
                            while ((sline1 = sbr1.readLine()) != null) {
                                writeOutputIntoFile(sline1);
                            }
                        }
                    }

                    // One upgrade attempt ends the polling loop, whatever its outcome.
                    ret = false;
                } else {
                    // The loop sleeps before testing the limit, so giving up takes ten sleeps of
                    // 10 s, about 100 s in all.
                    count = count + 1;
                    writeOutputIntoFile("Retry count : " + count);
                    writeOutputIntoFile("Seems like Applications Manager not shutdown. So waiting for next 10 secs to check whether the Applications Manager is shutting down or not");
                    Thread.sleep(10 * 1000);
                    if (count == 10) {
                        writeOutputIntoFile("Max retry count : " + count + " is reached. but still appmanager not shutdown.. i quit my job!!!");
                        ret = false;
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception from the steps above ends the run; its message and full stack trace go
            // to the log file.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            writeOutputIntoFile("[UPGRADE] Problem in Upgrade process "+ ex.getMessage());
            writeOutputIntoFile("[UPGRADE] Problem in Upgrade process "+ sw.toString());
        }finally {
            // Closes the shared writer. Logging calls after this point raise IOException, which
            // writeOutputIntoFile only prints.
            fw.close();
        }
    }

    /**
     * Each entry begins with a newline and a timestamp. The flush after every write keeps the log
     * complete even if the JVM exits abruptly. IOException is printed, not rethrown.
     */
    public static void writeOutputIntoFile(String out) {
        try {
            fw.write("\n " + sdf.format(new Date()) + " - " + out);
            fw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static synchronized long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Returns TRUE when a scanned command line contains the working directory, FALSE when none
     * does, and null when the scan throws. canonicalHome is lower-cased with forward slashes so it
     * matches runAndMatch's normalised lines.
     */
    public static Boolean isAnyAPMProcessRunning() {

        try {
            String canonicalHome = new File(WORKING_DIR).getCanonicalPath()
                    .replace("\\", "/").toLowerCase();

            boolean isWindows = System.getProperty("os.name")
                    .toLowerCase().contains("windows");

            List<String> args = new ArrayList<>();

            // =========================
            // LINUX / UNIX
            // =========================
            if (!isWindows) {

                // pgrep -a prints each match's full command line and -f matches against it. The
                // pattern is the canonical directory in its original case; runAndMatch then
                // compares again case-insensitively.
                String execPath = "/usr/bin/env";
                args.add("pgrep");
                args.add("-af");
                args.add(new File(WORKING_DIR).getCanonicalPath());

                return runAndMatch(execPath, args, canonicalHome);
            }

            // =========================
            // WINDOWS
            // =========================
            try {
                // Doubling single quotes escapes them inside the PowerShell single-quoted literal
                // built below.
                canonicalHome = canonicalHome.replace("'", "''");

                // Lower-cases each command line and turns backslashes into slashes before
                // Contains, mirroring how canonicalHome was normalised.
                String psScript =
                        "Get-CimInstance Win32_Process | " +
                        "Where-Object { $_.CommandLine -and " +
                        "($_.CommandLine.ToLower().Replace('\\','/'))" +
                        ".Contains('" + canonicalHome + "') } | " +
                        "Select-Object ProcessId,CommandLine";

                // -EncodedCommand expects Base64 of UTF-16LE text, so the script needs no quoting
                // on the command line.
                String encodedCommand = Base64.getEncoder().encodeToString(
                        psScript.getBytes(StandardCharsets.UTF_16LE));

                String execPath = "powershell";

                args.add("-NoProfile");
                args.add("-EncodedCommand");
                args.add(encodedCommand);

                return runAndMatch(execPath, args, canonicalHome);

            } catch (Exception psEx) {

                // Any exception from the PowerShell attempt falls through to this WMIC query.
                writeOutputIntoFile("[CHECK] PowerShell unavailable. Trying WMIC.");

                args.clear();

                // Slashes become doubled backslashes for the WQL like-pattern, e.g. c:/apm/bin
                // becomes c:\\apm\\bin. A rejected path throws, and the outer catch turns that
                // into null.
                String safeHome = validateForCmd(
                        canonicalHome.replace("/", "\\\\"));

                String execPath = System.getenv("SystemRoot")
                        + File.separator + "System32" + File.separator + "cmd.exe";

                args.add("/C");
                args.add("wmic process where \"CommandLine like '%" + safeHome +
                        "%'\" get ProcessId,CommandLine");

                return runAndMatch(execPath, args, canonicalHome);
            }

        } catch (Exception e) {

            writeOutputIntoFile("[CHECK] Process detection failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Allows only letters, digits, underscore, dot, slash, backslash, colon, hyphen and space. A
     * path containing any other character, such as & or %, is rejected by exception before it
     * reaches the cmd.exe argument.
     */
    private static String validateForCmd(String path) {
        if (!path.matches("[a-zA-Z0-9_./\\\\:\\- ]+")) {
            throw new IllegalArgumentException("Invalid characters in homeDir");
        }
        return path;
    }

    /**
     * Lower-cases the scanner's output. Null or empty output counts as no process; otherwise it
     * returns true at the first line that is not skipped and contains canonicalHome.
     */
    public static Boolean runAndMatch(
            String path,
            List<String> args,
            String canonicalHome) throws Exception {

        writeOutputIntoFile("[CHECK] Executing: " + path + " " + args);

        ProcessBuilderUtil util = new ProcessBuilderUtil(
                path,
                args,
                null,
                PROCESS_SCAN_TIMEOUT_MS);

        util.setDirectCommand(true);
        util.setPrintFullOutput(false);
        util.runProcess();

        String output = util.getOutputBuff() != null
                ? util.getOutputBuff().toString().toLowerCase()
                : "";

        if (output.isEmpty()) {
            return false;
        }

        // A trailing \r from Windows output stays after the split, but trim removes it before
        // matching.
        for (String line : output.split("\n")) {

            String normalized = line.replace("\\", "/").trim().toLowerCase();

            if (shouldSkipProcess(normalized)) {
                continue;
            }

            if (normalized.contains(canonicalHome)) {

                writeOutputIntoFile("[CHECK] Running APM process detected: " + line);
                return true;
            }
        }

        return false;
    }

    /**
     * Drops the scanning command's own line, whose command line also contains the home path.
     * cmd.exe and powershell lines are kept only if they mention java, e.g. "cmd.exe /c java -cp
     * ..." still counts as running.
     */
    public static boolean shouldSkipProcess(String normalized) {

        if (normalized == null || normalized.isEmpty()) {
            return true;
        }

        if (normalized.contains("wmic.exe") || normalized.startsWith("wmic")) {
            return true;
        }

        // The trailing space keeps commands whose names merely begin with "ps" from being skipped.
        if (normalized.startsWith("pgrep") || normalized.startsWith("ps ")) {
            return true;
        }

        if (normalized.startsWith("cmd.exe")) {
            return !normalized.contains("java");
        }

        if (normalized.startsWith("powershell")) {
            return !normalized.contains("java");
        }

        return false;
    }

}
