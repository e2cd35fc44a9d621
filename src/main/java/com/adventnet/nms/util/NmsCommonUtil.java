package com.adventnet.nms.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * How the application reaches its files; the server reads them from the file system.
 */
public interface NmsCommonUtil
{
    InputStream openFile(File file) throws IOException;
}
