package com.adventnet.nms.startnms;

/**
 * Numbers the main sessions of the back-end port in the order they are made.
 */
public class MainSocketServerBE
{
    private static int sequence = 0;

    public static synchronized int getSequenceId()
    {
        return ++sequence;
    }
}
