package com.adventnet.nms.util;

import com.adventnet.management.log.LogBaseWriter;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

import java.io.File;

/**
 * The log users of the back-end modules. The *USER users take the normal messages, the *ERR
 * users the errors. When a custom log handler has set them up (LogMgr.initialized), init keeps
 * those; otherwise it writes them to files of the logs directory.
 */
public class NmsLogMgr
{
    public static LogUser TOPOUSER = null;
    public static LogUser EVENTUSER = null;
    public static LogUser ALERTUSER = null;
    public static LogUser POLLUSER = null;
    public static LogUser MAPUSER = null;
    public static LogUser POLICYUSER = null;
    public static LogUser MISCUSER = null;
    public static LogUser ALERT_AUDITUSER = null;
    public static LogUser DISCOVERYUSER = null;
    public static LogUser TOPOERR = null;
    public static LogUser EVENTERR = null;
    public static LogUser ALERTERR = null;
    public static LogUser POLLERR = null;
    public static LogUser MAPERR = null;
    public static LogUser POLICYERR = null;
    public static LogUser MISCERR = null;

    private static final String[] USER_NAMES = {"TOPOUSER", "EVENTUSER", "ALERTUSER", "POLLUSER", "MAPUSER", "POLICYUSER", "MISCUSER", "ALERT_AUDITUSER", "DISCOVERYUSER"};
    private static final String[] ERR_NAMES = {"TOPOERR", "EVENTERR", "ALERTERR", "POLLERR", "MAPERR", "POLICYERR", "MISCERR"};

    /**
     * Default level of the file log users: messages of levels 1 to 3 are written.
     */
    private static final int DEFAULT_LEVEL = 3;
    private static final long MAX_FILE_SIZE = 5L * 1024 * 1024;
    private static final int MAX_FILES = 10;

    static
    {
        // The users are usable from the start; a custom log handler replaces them later.
        init();
    }

    /**
     * Sets up the log users that are not set yet, writing to rootDir/logs.
     */
    public static void init()
    {
        init(PureUtils.rootDir + "logs", "nms");
    }

    /**
     * Sets up the log users that are not set yet: the *USER users write to
     * dirName/serverNameout.txt, the *ERR users to dirName/serverNameerr.txt.
     */
    public static synchronized void init(String dirName, String serverName)
    {
        LogBaseWriter out = null;
        LogBaseWriter err = null;
        for (int i = 0; i < USER_NAMES.length; i++)
        {
            if (getLogUser(USER_NAMES[i]) == null)
            {
                if (out == null)
                {
                    out = new LogBaseWriter(dirName + File.separator + serverName + "out.txt", MAX_FILE_SIZE, MAX_FILES);
                }
                LogUser user = new LogUser(USER_NAMES[i], DEFAULT_LEVEL, out);
                assignCorrespondingLogUser(user, USER_NAMES[i]);
                LogMgr.putLogUser(USER_NAMES[i], user);
            }
        }
        for (int i = 0; i < ERR_NAMES.length; i++)
        {
            if (getLogUser(ERR_NAMES[i]) == null)
            {
                if (err == null)
                {
                    err = new LogBaseWriter(dirName + File.separator + serverName + "err.txt", MAX_FILE_SIZE, MAX_FILES);
                }
                LogUser user = new LogUser(ERR_NAMES[i], DEFAULT_LEVEL, err);
                assignCorrespondingLogUser(user, ERR_NAMES[i]);
                LogMgr.putLogUser(ERR_NAMES[i], user);
            }
        }
    }

    /**
     * Sets the field of the given name to the log user; other names are ignored.
     */
    public static void assignCorrespondingLogUser(LogUser user, String name)
    {
        if (name == null)
        {
            return;
        }
        if (name.equals("TOPOUSER")) TOPOUSER = user;
        else if (name.equals("EVENTUSER")) EVENTUSER = user;
        else if (name.equals("ALERTUSER")) ALERTUSER = user;
        else if (name.equals("POLLUSER")) POLLUSER = user;
        else if (name.equals("MAPUSER")) MAPUSER = user;
        else if (name.equals("POLICYUSER")) POLICYUSER = user;
        else if (name.equals("MISCUSER")) MISCUSER = user;
        else if (name.equals("ALERT_AUDITUSER")) ALERT_AUDITUSER = user;
        else if (name.equals("DISCOVERYUSER")) DISCOVERYUSER = user;
        else if (name.equals("TOPOERR")) TOPOERR = user;
        else if (name.equals("EVENTERR")) EVENTERR = user;
        else if (name.equals("ALERTERR")) ALERTERR = user;
        else if (name.equals("POLLERR")) POLLERR = user;
        else if (name.equals("MAPERR")) MAPERR = user;
        else if (name.equals("POLICYERR")) POLICYERR = user;
        else if (name.equals("MISCERR")) MISCERR = user;
    }

    private static LogUser getLogUser(String name)
    {
        if (name.equals("TOPOUSER")) return TOPOUSER;
        if (name.equals("EVENTUSER")) return EVENTUSER;
        if (name.equals("ALERTUSER")) return ALERTUSER;
        if (name.equals("POLLUSER")) return POLLUSER;
        if (name.equals("MAPUSER")) return MAPUSER;
        if (name.equals("POLICYUSER")) return POLICYUSER;
        if (name.equals("MISCUSER")) return MISCUSER;
        if (name.equals("ALERT_AUDITUSER")) return ALERT_AUDITUSER;
        if (name.equals("DISCOVERYUSER")) return DISCOVERYUSER;
        if (name.equals("TOPOERR")) return TOPOERR;
        if (name.equals("EVENTERR")) return EVENTERR;
        if (name.equals("ALERTERR")) return ALERTERR;
        if (name.equals("POLLERR")) return POLLERR;
        if (name.equals("MAPERR")) return MAPERR;
        if (name.equals("POLICYERR")) return POLICYERR;
        if (name.equals("MISCERR")) return MISCERR;
        return null;
    }
}
