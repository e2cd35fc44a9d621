/*
 * Starts an external program as a server module and holds its process so that shutDown can destroy
 * it. main builds the command from the conf arguments (program, whitespace-split arguments,
 * working directory) and launches it through ProcessBuilder with standard error merged into
 * standard output. A daemon thread reads that output, logging each line only when logging is on.
 * The initialized flag and process handle are protected, shared with subclasses; shutDown clears
 * both.
 */
package com.adventnet.nms.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A module that runs an external program. The arguments from NmsProcessesBE.conf are: the
 * program, its arguments (one string; "null" or empty for none) and the directory to run in.
 */
public abstract class RunExeModule implements RunProcessInterface
{
    protected boolean initialized = false;
    protected Process process = null;

    /**
     * Starts the program of args[0] with the arguments of args[1] in the directory args[2].
     * With logging the program's output goes to the MISCUSER log, otherwise it is discarded.
     */
    public void main(String[] args, boolean logging)
    {
        // Without a program name nothing is started and process keeps its earlier value.
        if (args == null || args.length == 0 || args[0] == null)
        {
            return;
        }
        Vector cmd = new Vector();
        cmd.addElement(unquote(args[0]));
        // Arguments are split on whitespace only, so an argument holding spaces becomes several
        // tokens; a blank string or "null" in any letter case means no arguments.
        if (args.length > 1 && args[1] != null && args[1].trim().length() > 0 && !args[1].trim().equalsIgnoreCase("null"))
        {
            StringTokenizer st = new StringTokenizer(args[1]);
            while (st.hasMoreTokens())
            {
                cmd.addElement(st.nextToken());
            }
        }
        File dir = null;
        if (args.length > 2 && args[2] != null)
        {
            File d = new File(unquote(args[2]));
            // A path that is not an existing directory is ignored, and the program then runs in
            // this JVM's current directory.
            if (d.isDirectory())
            {
                dir = d;
            }
        }
        try
        {
            String[] command = new String[cmd.size()];
            cmd.copyInto(command);
            ProcessBuilder pb = new ProcessBuilder(command);
            // Merging the error stream lets the single reader thread below drain both outputs.
            pb.redirectErrorStream(true);
            if (dir != null)
            {
                pb.directory(dir);
            }
            process = pb.start();
            final InputStream in = process.getInputStream();
            final boolean log = logging;
            final String name = command[0];
            // The output is read even with logging off, so the program's pipe keeps emptying and
            // its writes do not block.
            Thread reader = new Thread("RunExeModule-" + new File(name).getName())
            {
                public void run()
                {
                    try
                    {
                        BufferedReader br = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = br.readLine()) != null)
                        {
                            if (log)
                            {
                                NmsLogMgr.MISCUSER.log(line, 3);
                            }
                        }
                    }
                    catch (IOException e)
                    {
                    }
                }
            };
            reader.setDaemon(true);
            reader.start();
        }
        catch (IOException e)
        {
            // A failed launch is logged and recorded under ApacheErrorMessage; process is left
            // unchanged.
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Could not start ") + args[0], e);
            InternalUtil.setInternalProperty("ApacheErrorMessage", NmsUtil.GetString("Could not start ") + args[0] + " : " + e.getMessage());
        }
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Clearing process after destroying it makes a repeated shutDown leave the process alone.
     */
    public void shutDown()
    {
        if (process != null)
        {
            process.destroy();
            process = null;
        }
        initialized = false;
    }

    private static String unquote(String s)
    {
        String t = s.trim();
        // Matching outer quotes are stripped repeatedly: ""a b"" becomes "a b" and then a b; a
        // lone quote character stays, since the length must exceed 1.
        while (t.length() > 1 && t.startsWith("\"") && t.endsWith("\""))
        {
            t = t.substring(1, t.length() - 1);
        }
        return t;
    }
}
