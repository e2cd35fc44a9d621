package com.adventnet.nms.util;

import java.io.File;

/**
 * Paths of the running server. rootDir always ends with a separator; NmsMainBE replaces both
 * with its ROOT_DIR and USERS_DIR arguments.
 */
public class PureUtils
{
    /**
     * The server's home directory, by default the current directory.
     */
    public static String rootDir = defaultRootDir();

    /**
     * The directory of the user files; the same as rootDir unless given.
     */
    public static String usersDir = rootDir;

    private static String defaultRootDir()
    {
        String dir = new File(System.getProperty("user.dir", ".")).getAbsolutePath();
        if (!dir.endsWith(File.separator))
        {
            dir = dir + File.separator;
        }
        return dir;
    }
}
