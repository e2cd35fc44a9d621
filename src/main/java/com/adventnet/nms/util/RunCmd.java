package com.adventnet.nms.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Runs an operating system command in its own thread; its output goes to standard output.
 */
public class RunCmd extends Thread
{
    private final String command;
    private volatile boolean finished = false;
    private int exitValue = -1;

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
            Thread err = drain(p.getErrorStream());
            drainInto(p.getInputStream());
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

    private static Thread drain(final InputStream in)
    {
        Thread t = new Thread("RunCmd-err")
        {
            public void run()
            {
                drainInto(in);
            }
        };
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void drainInto(InputStream in)
    {
        try
        {
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = br.readLine()) != null)
            {
                System.out.println(line);
            }
        }
        catch (IOException e)
        {
        }
    }
}
