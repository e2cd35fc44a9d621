package com.adventnet.nms.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Runs an operating system command in its own thread; its output goes to standard output and
 * is kept in stdout and stderr.
 */
public class RunCmd extends Thread
{
    private final String command;
    private volatile boolean finished = false;
    private int exitValue = -1;
    private volatile Process process = null;

    /** What the command wrote to its standard output and its standard error so far. */
    public final StringBuffer stdout = new StringBuffer();
    public final StringBuffer stderr = new StringBuffer();

    public RunCmd(String command)
    {
        super("RunCmd");
        this.command = command;
    }

    public void run()
    {
        try
        {
            Process p = Runtime.getRuntime().exec(command);
            process = p;
            Thread err = drain(p.getErrorStream(), stderr);
            drainInto(p.getInputStream(), stdout);
            exitValue = p.waitFor();
            err.join();
        }
        catch (Exception e)
        {
            System.err.println(NmsUtil.GetString("Exception while running the command ") + command + " : " + e);
        }
        finally
        {
            finished = true;
        }
    }

    public boolean isFinished()
    {
        return finished;
    }

    /**
     * @return the exit value of the command, -1 while it runs or when it could not be started
     */
    public int getExitValue()
    {
        return exitValue;
    }

    /**
     * Stops the command (its process is destroyed).
     */
    public void stopCommand()
    {
        Process p = process;
        if (p != null)
        {
            p.destroy();
        }
    }

    private static Thread drain(final InputStream in, final StringBuffer into)
    {
        Thread t = new Thread("RunCmd-err")
        {
            public void run()
            {
                drainInto(in, into);
            }
        };
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void drainInto(InputStream in, StringBuffer into)
    {
        try
        {
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = br.readLine()) != null)
            {
                System.out.println(line);
                into.append(line).append('\n');
            }
        }
        catch (IOException e)
        {
        }
    }
}
