package com.adventnet.management.log;

import java.util.Hashtable;

import org.apache.log4j.Level;

/**
 * Maps the numeric log levels (1 most important) to Log4j levels and back:
 * 1 ERROR, 2 WARN, 3 INFO, 4 DEBUG, 5 and above TRACE.
 */
public class LevelMatcher
{
    private static Hashtable toLevel = new Hashtable();

    public static void init()
    {
        toLevel.put(Integer.valueOf(1), Level.ERROR);
        toLevel.put(Integer.valueOf(2), Level.WARN);
        toLevel.put(Integer.valueOf(3), Level.INFO);
        toLevel.put(Integer.valueOf(4), Level.DEBUG);
    }

    public static Level getLevel(int level)
    {
        if (toLevel.isEmpty())
        {
            init();
        }
        if (level <= 0)
        {
            return Level.FATAL;
        }
        Level l = (Level) toLevel.get(Integer.valueOf(level));
        return (l != null) ? l : Level.TRACE;
    }

    /**
     * A logger without a level of its own (null) counts as INFO.
     */
    public static int getLevel(Level level)
    {
        if (level == null)
        {
            return 3;
        }
        int l = level.toInt();
        if (l >= Level.OFF_INT)
        {
            return 0;
        }
        if (l >= Level.ERROR_INT)
        {
            return 1;
        }
        if (l >= Level.WARN_INT)
        {
            return 2;
        }
        if (l >= Level.INFO_INT)
        {
            return 3;
        }
        if (l >= Level.DEBUG_INT)
        {
            return 4;
        }
        return 5;
    }
}
