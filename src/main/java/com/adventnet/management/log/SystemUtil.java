package com.adventnet.management.log;

import java.io.PrintStream;

/**
 * The console streams. They keep the standard streams as they are when the class is loaded or
 * init() is called, so messages still reach the console after System.out and System.err are
 * sent to the log files.
 */
public class SystemUtil
{
    public static PrintStream cout = System.out;
    public static PrintStream cerr = System.err;

    public static void init()
    {
        cout = System.out;
        cerr = System.err;
    }
}
