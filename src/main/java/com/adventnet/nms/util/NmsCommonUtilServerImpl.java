package com.adventnet.nms.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The server side: files are read from the local file system, relative names below rootDir.
 */
public class NmsCommonUtilServerImpl implements NmsCommonUtil
{
    public InputStream openFile(File file) throws IOException
    {
        File f = file;
        if (!f.isAbsolute() && !f.exists())
        {
            f = new File(PureUtils.rootDir, file.getPath());
        }
        return new FileInputStream(f);
    }
}
