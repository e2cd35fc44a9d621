/*
 * Spins a cursor on the console every 250 ms on a daemon thread, until another thread clears
 * proceed or this thread is interrupted, then erases the last sign.
 */
package com.adventnet.nms.util;

import com.adventnet.management.log.SystemUtil;

/**
 * Prints a turning cursor on the console while the modules start, until proceed is cleared.
 */
public class BusyCursor extends Thread
{
    /**
     * Volatile, so the loop sees the value another thread writes.
     */
    public static volatile boolean proceed = true;

    private static final char[] SIGNS = {'|', '/', '-', '\\'};

    public BusyCursor()
    {
        super("BusyCursor");
        // As a daemon, the thread does not keep the JVM running.
        setDaemon(true);
    }

    public void run()
    {
        int i = 0;
        while (proceed)
        {
            // The backspace overwrites the previous sign, and i modulo 4 picks the next one; for
            // example, i = 5 gives '/'.
            SystemUtil.cout.print("\b" + SIGNS[i % SIGNS.length]);
            SystemUtil.cout.flush();
            i++;
            try
            {
                Thread.sleep(250);
            }
            catch (InterruptedException e)
            {
                break;
            }
        }
        // Erases the last sign that was shown.
        SystemUtil.cout.print("\b");
        SystemUtil.cout.flush();
    }
}
