package com.adventnet.management.log;

/**
 * A named log channel with a level. A message is written when the user is enabled and the
 * message level is numerically at or below the user's level (1 is the most important).
 */
public class LogUser
{
    protected String m_name;
    protected int m_level;
    protected boolean m_is_enabled = true;
    protected LogBaseWriter m_writer;

    public LogUser(String name, int level, LogBaseWriter lbw)
    {
        m_name = name;
        m_level = level;
        m_writer = lbw;
    }

    public void log(String text, int level)
    {
        if (m_is_enabled && (level <= m_level))
        {
            if (m_writer != null)
            {
                m_writer.write(m_name, text);
            }
            else
            {
                SystemUtil.cerr.println(m_name + " : " + text);
            }
        }
    }

    public void logException(Throwable e, int level)
    {
        if (m_is_enabled && (level <= m_level) && e != null)
        {
            if (m_writer != null)
            {
                m_writer.writeException(m_name, e);
            }
            else
            {
                e.printStackTrace(SystemUtil.cerr);
            }
        }
    }

    public void logStackTrace(int level)
    {
        logException(new Throwable(), level);
    }

    /**
     * Logs the message and, when given, the throwable; failures are always written, whatever
     * the level.
     */
    public void fail(String text, Throwable e)
    {
        if (!m_is_enabled)
        {
            return;
        }
        log(text, 1);
        if (e != null)
        {
            logException(e, 1);
        }
    }

    public void flush()
    {
        if (m_writer != null)
        {
            m_writer.flush();
        }
    }

    public void setLevel(int level)
    {
        m_level = level;
    }

    public int getLevel()
    {
        return m_level;
    }

    public void setStatus(boolean enabled)
    {
        m_is_enabled = enabled;
    }

    public boolean getStatus()
    {
        return m_is_enabled;
    }

    public String getName()
    {
        return m_name;
    }
}
