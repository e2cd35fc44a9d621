package com.adventnet.management.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes log lines to a file. When the file grows past the size limit it is renamed to
 * name.1 (older copies shift up to the copy limit) and a new file is started.
 */
public class LogBaseWriter
{
    private File file;
    private long maxSize;
    private int maxFiles;
    private PrintStream out;
    private final SimpleDateFormat format = new SimpleDateFormat("MMM dd,yyyy HH:mm:ss:SSS");

    /**
     * @param fileName the log file; its directory is created when missing
     * @param maxSize the size in bytes after which the file is rolled over, 0 for no limit
     * @param maxFiles how many rolled-over copies are kept
     */
    public LogBaseWriter(String fileName, long maxSize, int maxFiles)
    {
        this.file = new File(fileName);
        this.maxSize = maxSize;
        this.maxFiles = maxFiles;
        open();
    }

    private void open()
    {
        try
        {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.exists())
            {
                dir.mkdirs();
            }
            out = new PrintStream(new FileOutputStream(file, true), true);
        }
        catch (IOException e)
        {
            // Without a file the lines go to the error stream.
            out = System.err;
        }
    }

    /**
     * Writes one line, prefixed with the time and the name of the log user.
     */
    public synchronized void write(String userName, String text)
    {
        rollOver();
        out.println("[" + format.format(new Date()) + "]|[" + userName + "]|" + text);
    }

    /**
     * Writes the stack trace of the given throwable.
     */
    public synchronized void writeException(String userName, Throwable e)
    {
        rollOver();
        out.println("[" + format.format(new Date()) + "]|[" + userName + "]|" + e);
        e.printStackTrace(out);
    }

    public synchronized void flush()
    {
        out.flush();
    }

    private void rollOver()
    {
        if (maxSize <= 0 || out == System.err || file.length() < maxSize)
        {
            return;
        }
        out.close();
        for (int i = maxFiles - 1; i >= 1; i--)
        {
            File older = new File(file.getPath() + "." + i);
            if (older.exists())
            {
                File next = new File(file.getPath() + "." + (i + 1));
                next.delete();
                older.renameTo(next);
            }
        }
        if (maxFiles > 0)
        {
            File first = new File(file.getPath() + ".1");
            first.delete();
            file.renameTo(first);
        }
        else
        {
            file.delete();
        }
        open();
    }
}
