package com.adventnet.nms.commonbe;

import java.io.Serializable;

/**
 * A file or directory of the back end sent to another server: its name relative to the root
 * directory and, for a file, its contents.
 */
public class FileData implements Serializable
{
    private String fileName = null;
    private byte[] fileContents = null;
    private boolean isDirectory = false;

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public byte[] getFileContents()
    {
        return fileContents;
    }

    public void setFileContents(byte[] fileContents)
    {
        this.fileContents = fileContents;
    }

    public boolean isDirectory()
    {
        return isDirectory;
    }

    public void setIsDirectory(boolean isDirectory)
    {
        this.isDirectory = isDirectory;
    }
}
