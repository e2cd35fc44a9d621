/*
 * Replaces the standard streams with print streams that gather bytes into lines and log each line
 * at a fixed level: INFO for System.out and ERROR for System.err. A null logger leaves that stream
 * unchanged.
 */
package com.adventnet.management.log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Sends System.out and System.err to Log4j loggers, one log event per line.
 */
public class Log4jPrintStream extends PrintStream
{
    public Log4jPrintStream(Logger logger, Level level)
    {
        // Autoflush is off, so a line is logged when its newline arrives, or by flush() if the
        // line is not finished.
        super(new LineOutputStream(logger, level), false);
    }

    public static void init(Logger out, Logger err)
    {
        if (out != null)
        {
            System.setOut(new Log4jPrintStream(out, Level.INFO));
        }
        if (err != null)
        {
            System.setErr(new Log4jPrintStream(err, Level.ERROR));
        }
    }

    private static class LineOutputStream extends OutputStream
    {
        private final Logger logger;
        private final Level level;
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        LineOutputStream(Logger logger, Level level)
        {
            this.logger = logger;
            this.level = level;
        }

        public synchronized void write(int b)
        {
            // Carriage returns are dropped, so a CRLF ending gives one event with no trailing \r.
            if (b == '\n')
            {
                flushLine();
            }
            else if (b != '\r')
            {
                buffer.write(b);
            }
        }

        public synchronized void flush()
        {
            if (buffer.size() > 0)
            {
                flushLine();
            }
        }

        private void flushLine()
        {
            // toString decodes the bytes with the platform charset; reset empties the buffer so
            // the next line can start.
            logger.log(level, buffer.toString());
            buffer.reset();
        }
    }
}
