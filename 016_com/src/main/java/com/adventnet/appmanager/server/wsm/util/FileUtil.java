package com.adventnet.appmanager.server.wsm.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtil
{
    /**
     * Searches for the string in the file(s) which is specified in the filename
     * It can also take the abstract name as the file name. for eg : /home/server*.log
     * If there are more file with same starting string that is server, then all the files
     * will be read and looked for the string.
     * @param searchstr the string to be searched in the file
     * @param filename the file name ,which denotes the abstract name also.
     * <code>true</code> if the string found in any of the file.
     * <code>false</code> otherwise
     * @see com.adventnet.appmanager.server.wsm.util.FileUtil#isStringInFile
     */
    public static boolean isStringInFile(String searchstr, String filename) throws Exception
    {
        try
        {
            boolean result = false;
            Vector<String> files = new Vector<String>();

            //If the filename is abstract name, then search for the file that starts with the string
            //which is prior to "*"
            if (filename.indexOf("*") >= 0)
            {
                File searchfile = new File(filename);

                String path = searchfile.getParent();

                File fil = new File(path);

                String[] file = fil.list();

                String abstractname = searchfile.getName();

                String filestart = abstractname.substring(0, abstractname.indexOf("*"));

                String fileend = null;

                // When nothing follows the "*", fileend stays null and only the start of each name
                // is checked.
                if (filename.length() > filename.indexOf("*") + 1)
                    fileend = abstractname.substring(abstractname.indexOf("*") + 1, abstractname.length());

                // If the parent directory cannot be listed, no file can match and the answer is
                // false.
                if (file == null)
                    return false;

                for (int i = 0; i < file.length; i++)
                {
                    if (fileend != null)
                    {
                        if (file[i].startsWith(filestart) && file[i].endsWith(fileend))
                            files.addElement(fil.getAbsolutePath() + File.separator + file[i]);
                    }
                    else
                    {
                        if (file[i].startsWith(filestart))
                            files.addElement(fil.getAbsolutePath() + File.separator + file[i]);
                    }
                }
            }
            else
            {
                //single file name to be searched
                files.addElement(filename);
            }

            //Read the file one by one and checks for the string in the file
            Enumeration en = files.elements();

            while (en.hasMoreElements())
            {
                String filenam = (String) en.nextElement();

                File f = new File(filenam);

                // A missing file ends the whole search with FileNotFoundException. The outer catch
                // rethrows it, while any other exception is turned into false.
                if (!f.exists())
                {
                    throw new FileNotFoundException(filenam + " not Found");
                }

                byte[] bytesRead = null;
                FileInputStream f1 = null;

                try
                {
                    f1 = new FileInputStream(f);
                    bytesRead = new byte[f1.available()];
                    f1.read(bytesRead);
                }
                catch (FileNotFoundException e)
                {
                    throw e;
                }
                catch (Exception ex)
                {
                    throw ex;
                }

                String s = new String(bytesRead);
                if (s.indexOf(searchstr) >= 0)
                {
                    try
                    {
                        f1.close();
                    }
                    catch (Exception ex)
                    {
                    }
                    // A match on the raw text returns at once. A match found only after
                    // normalization sets result and moves on to the remaining files.
                    return true;
                }
                else
                {
                    // The second pass maps tabs to spaces and CRLF to LF in both the content and
                    // the search string. Text that differs only in those forms still matches.
                    // searchstr keeps its normalized form for every later file.
                    s = s.replaceAll("\t", " ");
                    searchstr = searchstr.replaceAll("\t", " ");
                    searchstr = searchstr.replaceAll("\r\n", "\n");
                    s = s.replaceAll("\r\n", "\n");

                    if (s.indexOf(searchstr) >= 0)
                    {
                        try
                        {
                            f1.close();
                        }
                        catch (Exception ex)
                        {
                        }
                        result = true;
                    }
                    else
                    {
                        try
                        {
                            f1.close();
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                }
            }
            return result;
        }
        catch (FileNotFoundException fn)
        {
            throw fn;
        }
        catch (Exception ex)
        {
            System.err.println("FileUtil :  Exception while searching for a string in file" + searchstr + " in " + filename);
            return false;
        }
    }

    /**
     * Copy the source file to the destination opted as per the jar file .
     * It will add the particular entry to the destination destination jar file
     * @param src the jar file to be copied.
     * @param dest the destination of the jar.
     * @see com.adventnet.appmanager.server.wsm.util.FileUtil#doJarCopy
     */
    public static void doJarCopy(String src, String dest)
    {
        byte[] buffer = new byte[1024];

        File srcFile = new File(src);
        JarOutputStream jarout = null;
        JarFile jarFile = null;

        try
        {
            jarFile = new JarFile(srcFile);
            jarout = new JarOutputStream(new FileOutputStream(dest));
            Enumeration e = jarFile.entries();

            while (e.hasMoreElements())
            {
                JarEntry jarEntry = (JarEntry) e.nextElement();

                if (!jarEntry.isDirectory())
                {
                    InputStream inStream = jarFile.getInputStream(jarEntry);
                    // Each entry reuses the source JarEntry, so its stored metadata other than the
                    // compressed size is carried into the output. Directory entries are written with no data.
                    jarEntry.setCompressedSize(-1);
                    jarout.putNextEntry(jarEntry);                      //Inserting the entry to the output jar file

                    int bytesRead;

                    while ((bytesRead = inStream.read(buffer)) != -1)
                    {
                        jarout.write(buffer, 0, bytesRead);
                    }
                }
                else
                {
                    jarout.putNextEntry(jarEntry);                      //Inserting the entry to the output jar file
                }
            }
        }
        catch (IOException ioe)
        {
            System.out.println("An IOException occurred: " + ioe.getMessage());
        }
        finally
        {
            // Cleanup runs only if the source jar was opened. The output stream is finished with
            // flush and close.
            if (jarFile != null)
            {
                try
                {
                    if (jarout != null)
                    {
                        jarout.closeEntry();
                        jarout.flush();
                        jarout.close();
                    }
                }
                catch (IOException ioe)
                {
                }
                try
                {
                    jarFile.close();
                }
                catch (IOException ioe)
                {
                }
            }
        }
    }

    /**
     * Copy the source file to the destination opted as per the zip file .
     * It will add the particular entry to the destination destination zip file
     * @param src the zip file to be copied.
     * @param dest the destination of the zip.
     * @see com.adventnet.appmanager.server.wsm.util.FileUtil#doZipCopy
     */
    public static void doZipCopy(String src, String dest)
    {
        ZipOutputStream zipfile = null;
        ZipFile filezip = null;
        try
        {
            byte[] buffer = new byte[1024];
            FileOutputStream outstream = new FileOutputStream(dest);
            // The CRC32 total collected by the CheckedOutputStream is never read. It only wraps
            // the file stream.
            CheckedOutputStream checkStream = new CheckedOutputStream(outstream, new CRC32());
            zipfile = new ZipOutputStream(new BufferedOutputStream(checkStream));
            filezip = new ZipFile(src);
            Enumeration e = filezip.entries();

            while (e.hasMoreElements())
            {
                ZipEntry entry = (ZipEntry) e.nextElement();
                // A fresh ZipEntry is built from the name alone, so the output does not carry the
                // source entry's size, time or method.
                ZipEntry newentry = new ZipEntry(entry.getName());
                if (!entry.isDirectory())
                {
                    zipfile.putNextEntry(newentry);         //Inserting the entry to the output zip file.
                    InputStream inStream = filezip.getInputStream(entry);

                    int bytesRead;

                    while ((bytesRead = inStream.read(buffer)) != -1)
                    {
                        zipfile.write(buffer, 0, bytesRead);
                    }
                }
                else
                {
                    zipfile.putNextEntry(newentry);
                }
            }

            // zipfile.close() also finishes the archive's central directory. Without it the output
            // would not be a readable zip.
            zipfile.closeEntry();
            zipfile.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (filezip != null)
                {
                    filezip.close();
                }
            }
            catch (IOException ioe)
            {
            }
            try
            {
                if (zipfile != null)
                {
                    zipfile.close();
                }
            }
            catch (IOException ioe)
            {
            }
        }
    }

    /**
     * Copy the source file to the destination specified by user.
     * @param src the file to be copied.
     * @param dest the destination of the file.
     * @see com.adventnet.appmanager.server.wsm.util.FileUtil#doFileCopy
     */
    public static boolean doFileCopy(String src, String dest)
    {
        //A source ending with *.* copies only the files directly inside that directory;
        // the wild card chars are stripped before the path is used.

        boolean allFiles = false;
        boolean status = true;
        String destpath = null;

        FileInputStream sourcefile = null;
        FileOutputStream destinationfile = null;

        try
        {
            if (src.endsWith("*.*"))
            {
                allFiles = true;
                src = src.substring(0, src.length() - 3);
            }

            File srcfile = new File(src);
            File destfile = new File(dest);

            if (!srcfile.exists())
            {
                System.out.println("The File or Directory : " + srcfile.getAbsolutePath() + " does not exists ");
                status = false;
                return status;
            }

            if (srcfile.isDirectory())      //Copy the Directory.
            {
                // mkdir creates only the last path level, so the parent of dest must already exist
                // for a directory copy.
                if (!destfile.exists())
                {
                    destfile.mkdir();
                }

                if (allFiles)
                {
                    //To specify the Files alone in the Directory, should be follwed by File separator and *.*.
                    //  For eg: /home/first/*.* , in this case only the files below the directory 'first' will be copied.
                    if (dest.endsWith("*.*"))
                    {
                        dest = dest.substring(0, dest.length() - 3);
                    }

                    // With "*.*", only regular files are copied. Without it, doCopyDir passes each
                    // child back to doFileCopy, which recurses into subdirectories.
                    doCopyFilesInDir(src, dest);
                }
                else
                {
                    doCopyDir(src, dest);
                }

                return status;
            }
            else if (!destfile.exists())
            {
                destfile = new File(dest);

                destpath = destfile.getParent();

                if (destpath != null)
                {
                    File destdir = new File(destpath);
                    if (!destdir.exists())
                    {
                        destdir.mkdirs();
                    }
                }
                destfile.createNewFile();
            }

            try
            {
                //Copying the file
                sourcefile = new FileInputStream(srcfile);

                // The whole file is read into one array sized by available() and then written in a
                // single call.
                byte[] bytesRead = new byte[sourcefile.available()];

                sourcefile.read(bytesRead);

                destinationfile = new FileOutputStream(destfile);

                destinationfile.write(bytesRead);
            }
            catch (IOException e)
            {
                status = false;
                System.out.println("FileUtil : Exception while copying file :");
                e.printStackTrace();
            }
        }
        catch (Exception ex)
        {
            status = false;
            System.out.println("FileUtil : Exception while copying " + src + " to " + dest);
            ex.printStackTrace();
        }
        finally
        {
            // Both streams are closed here whichever path was taken. Either may still be null if
            // opening failed.
            try
            {
                if (sourcefile != null)
                {
                    sourcefile.close();
                }
                if (destinationfile != null)
                {
                    destinationfile.close();
                }
            }
            catch (Exception io)
            {
                io.printStackTrace();
            }
        }

        return status;
    }

    /**
     * Appends the message to the particular file . The boolean parameter is used to specify whether the message should
     * be logged in some format  with some time stamp and line separators in case of some option.
     * @param message the string to be appended to the file.
     * @param logFile the log file to which the string should be appended.
     * @param formatted specifies whether the file should be appended with line separators or not.
     * @see com.adventnet.appmanager.server.wsm.util.FileUtil#appendMessagesToFile
     */
    public static void appendMessagesToFile(String message, String logFile, boolean formatted)
    {
        FileOutputStream sourcefile = null;

        try
        {
            // The true flag opens the file in append mode, so earlier contents are kept.
            sourcefile = new FileOutputStream(logFile, true);
            String eol = System.getProperty("line.separator");
            String line = "----------------------------------------------------------------------------------------";
            String logTime = "Message Logged At \t" + getTimeStamp();

            // When formatted is set, the message gets a timestamp line above it and a dashed line
            // below it. Without it, the raw message is appended with no line break.
            if (formatted)
            {
                sourcefile.write(logTime.getBytes());
                sourcefile.write(eol.getBytes());
            }

            // getBytes uses the platform default charset.
            sourcefile.write(message.getBytes());
            if (formatted)
            {
                sourcefile.write(eol.getBytes());
                sourcefile.write(line.getBytes());
                sourcefile.write(eol.getBytes());
            }
        }
        catch (Exception e)
        {
            System.err.println("FileUtil : Exception In Appending " + message + " In To The File " + logFile);
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (sourcefile != null)
                {
                    sourcefile.close();
                }
            }
            catch (Exception io)
            {
                io.printStackTrace();
            }
        }
    }

    /**
     * Returns the result of the string. Searches for the particular string in the file and returns the match.
     * @param getstr the string to be searched in the file.
     * @param filename the file in which the string to be searched.
     * @see com.adventnet.appmanager.server.wsm.util.FileUtil#getStringInFile
     */
    public static Vector getStringInFile(String getstr, String filename)
    {
        Vector<String> v = new Vector<String>();

        try
        {
            File f = new File(filename);

            if (!f.exists())
            {
                // A missing file gives null. An existing file with no match gives an empty Vector.
                return null;
            }

            byte[] bytesRead = null;
            FileInputStream f1 = null;

            try
            {
                f1 = new FileInputStream(f);

                bytesRead = new byte[f1.available()];

                f1.read(bytesRead);
            }
            catch (Exception e)
            {
                f1.close();
            }

            String s = new String(bytesRead);

            for (; ;)
            {
                int index = s.indexOf(getstr);

                if (index < 0)
                {
                    break;
                }

                // Every element added equals getstr, so the size of the Vector is the number of
                // non-overlapping matches. For example, "abab" with "ab" gives two entries.
                String s1 = s.substring(index, index + getstr.length());

                s = s.substring(index + getstr.length(), s.length());

                v.addElement(s1);

                try
                {
                    f1.close();
                }
                catch (Exception ex)
                {
                }
            }
            try
            {
                f1.close();
            }
            catch (Exception ex)
            {
            }
        }
        catch (Exception e)
        {
            System.err.println("FileUtil : Exception in getting string " + getstr + " From File " + filename);
        }

        return v;
    }

    /**
     * Returns the current date time stamp.
     * @see com.adventnet.appmanager.server.wsm.util.FileUtil#getTimeStamp
     */
    public static String getTimeStamp()
    {
        int test_day = -1;
        Calendar curr_calendar = Calendar.getInstance();
        String time_stamp = null;
        if (test_day == -1)
        {
            test_day = curr_calendar.get(Calendar.DAY_OF_MONTH);
        }

        int hour = curr_calendar.get(Calendar.HOUR_OF_DAY);
        String hour_str = add0(hour);
        int minute = curr_calendar.get(Calendar.MINUTE);
        String minute_str = add0(minute);
        int second = curr_calendar.get(Calendar.SECOND);
        String second_str = add0(second);

        int day = curr_calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH counts from zero, hence the +1.
        int month = curr_calendar.get(Calendar.MONTH) + 1;

        int year = curr_calendar.get(Calendar.YEAR);

        // Day and month are not padded, while hour, minute and second are padded to two digits by
        // add0. A space is appended after the seconds.
        time_stamp = day + "/" + month + "/" + year + " " + hour_str + ":" + minute_str + ":" + second_str;
        test_day = day;

        return time_stamp + " ";
    }

    /**
     * Pads one-digit values: 7 becomes "07", and 12 stays "12".
     */
    private static String add0(int n)
    {
        if (n < 10)
        {
            return "0" + n;
        }
        else
        {
            return "" + n;
        }
    }

    /**
     * Save the logs to the specified directory.
     * @see com.adventnet.appmanager.server.wsm.util.FileUtil#saveLogs
     */
    public static void saveLogs(String srcdirname, String destname, String parentdirectory)
    {
        try
        {
            String[] filelist = null;
            File srcfile = new File(srcdirname);

            // A source that is not a directory leaves filelist null, and the method returns
            // without copying anything.
            if (srcfile.isDirectory())
            {
                filelist = srcfile.list();
            }

            if (filelist == null)
            {
                return;
            }
            else
            {
                for (int j = 0; j < filelist.length; j++)
                {
                    File listingfiles = new File(srcdirname, filelist[j].toString());
                    // Only regular files directly inside srcdirname are copied, into
                    // parentdirectory/destname/. doFileCopy creates that folder when it is
                    // missing.
                    if (listingfiles.isFile())
                    {
                        doFileCopy(srcdirname + File.separator + filelist[j], parentdirectory + File.separator + destname + File.separator + filelist[j]);
                    }
                }

                return;
            }
        }
        catch (Exception ex)
        {
            System.err.println("FileUtil : Exception while saving files to specified directory  " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Checks to see whether the file exists or not
     * @see com.adventnet.appmanager.server.wsm.util.FileUtil#doesFileExists
     */
    public static boolean doesFileExists(String filename)
    {
        File f = new File(filename);
        boolean result = false;
        if (filename.indexOf("*") >= 0)
        {
            filename = f.getName();
            // Any name that contains the text before "*" counts, anywhere in the name. Text after
            // "*" is ignored, so "server*.log" also matches "myserver.txt".
            String firstpart = filename.substring(0, filename.indexOf("*"));
            String dir = f.getParent();
            File directory = new File(dir);
            File[] files = directory.listFiles();

            // If the parent directory cannot be listed, the wildcard form reports false.
            if (files != null)
            {
                for (int i = 0; i < files.length; i++)
                {
                    if (files[i].getName().indexOf(firstpart) >= 0)
                    {
                        result = true;
                        return result;
                    }
                }
                return result;
            }
        }
        else if (f.exists())
        {
            result = true;
        }

        return result;
    }

    public static String replaceFileSeparator(String str, String os)
    {
        int index;

        // Separators are changed only when os starts with "Windows". Other platforms get the
        // string back unchanged.
        if (os.startsWith("Windows"))
        {

            for (; ;)
            {
                /*
                * In Windows replacing '/' with File separator,
                * so that it can interpret '/' as file separator.
                */
                index = str.indexOf('/');
                if (index < 0)
                {
                    break;
                }
                // replace swaps every '/' at once, so the loop ends on its second check.
                str = str.replace('/', File.separatorChar);
            }
        }
        return str;
    }

    /**
     * Copies the source directory to the specified destination directory
     * @param src
     * @param dest
     * @see com.adventnet.appmanager.server.wsm.util.FileUtil#doCopyDir
     */
    public static void doCopyDir(String src, String dest)
    {
        try
        {
            File f = new File(src);
            File[] list = f.listFiles();

            for (int i = 0; i < list.length; i++)
            {
                // Every child, file or directory, goes through doFileCopy, which recurses into
                // subdirectories.
                doFileCopy(list[i].getPath(), dest + File.separator + list[i].getName());
            }
        }
        catch (Exception e)
        {
            System.out.println("FileUtil : Exception in doCopyDir" + e);
            e.printStackTrace();
        }
    }

    /**
     * Copies the source file alone inside the specified directory(not sub directory) to the specified destination dir.
     * @param src
     * @param dest
     * @see com.adventnet.appmanager.server.wsm.util.FileUtil#doCopyFilesInDir
     */
    public static void doCopyFilesInDir(String src, String dest)
    {
        try
        {
            File f = new File(src);
            File[] list = f.listFiles();

            for (int i = 0; i < list.length; i++)
            {
                // Subdirectories are skipped, so only the top-level files are copied.
                if (list[i].isFile())
                {
                    doFileCopy(list[i].getPath(), dest + File.separator + list[i].getName());
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("FileUtil : Exception in doCopyDir" + e);
            e.printStackTrace();
        }
    }

    public static boolean deleteTheFile(String fileName)
    {
        boolean status = false;
        File file = new File(fileName);
        // "*.*" deletes only the regular files in the parent directory and leaves subdirectories.
        // The result is true whenever that directory could be listed.
        if (fileName.endsWith("*.*"))
        {
            String path = file.getParent();
            File parentfile = new File(path);

            return deleteFilesAloneInDirectory(parentfile);
        }
        else if (fileName.indexOf("*") >= 0)
        {
            String path = file.getParent();
            File parentfile = new File(path);

            File[] fileslist = parentfile.listFiles();
            String abstractname = file.getName();
            String filestart = abstractname.substring(0, abstractname.indexOf("*"));
            String fileend = null;

            if (fileName.length() > fileName.indexOf("*") + 1)
            {
                fileend = abstractname.substring(abstractname.indexOf("*") + 1, abstractname.length());
            }
            // An empty directory counts as success. When names do match, status reflects only the
            // last deletion attempted, and with no match it stays false.
            if (fileslist.length == 0)
            {
                status = true;
                return status;
            }

            for (int i = 0; i < fileslist.length; i++)
            {
                String name = fileslist[i].getName();
                if (fileend != null)
                {
                    if (name.startsWith(filestart) && name.endsWith(fileend))
                    {
                        status = deleteFile(fileslist[i]);
                    }
                }
                else
                {
                    if (name.startsWith(filestart))
                    {
                        status = deleteFile(fileslist[i]);
                    }
                }
            }
        }
        else
        {
            // A plain name is deleted as a file or as a whole directory tree.
            status = deleteFile(file);
        }

        return status;
    }

    private static boolean deleteFilesAloneInDirectory(File directory)
    {
        boolean deletestatus = false;
        File[] content = directory.listFiles();
        if (content != null)
        {
            for (int i = 0; i < content.length; i++)
            {
                if (content[i].isFile())
                {
                    content[i].delete();
                }
            }
            // deletestatus reports only that the directory could be listed. It does not report
            // whether each delete call succeeded.
            deletestatus = true;
        }
        return deletestatus;
    }

    /**
     * Delete the file or directory
     *
     * @param file
     * @return status
     */
    public static boolean deleteFile(File file)
    {
        boolean status = false;
        // A path that does not exist counts as deleted.
        if (file.exists())
        {
            File[] content = file.listFiles();
            if (content != null)
            {
                for (int i = 0; i < content.length; i++)
                {
                    // Children are removed before the directory itself, since a non-empty
                    // directory cannot be deleted.
                    if (content[i].isFile())
                    {
                        status = content[i].delete();
                    }
                    else
                    {
                        File delFile = new File(content[i].getAbsolutePath());
                        deleteFile(delFile);
                    }
                }
            }
            // The returned status is the result for this file or directory only. Failures among
            // its children show up only if they leave it non-empty.
            status = file.delete();
        }
        else
        {
            status = true;
        }
        return status;
    }

    /**
     * Returns the contents of the files in the directory
     * @param directories
     * @see com.adventnet.appmanager.server.wsm.util.FileUtil#getFileContent
     */
    public static Hashtable getFileContent(String directories)
    {
        Hashtable filetable = new Hashtable();
        // The argument is a comma-separated list of paths. Each path may be a directory, whose
        // files are read, or a single file.
        StringTokenizer stok = new StringTokenizer(directories, ",");
        String sourcepath = null;

        while (stok.hasMoreTokens())
        {
            sourcepath = stok.nextToken();
            File f = new File(sourcepath);
            FileInputStream fis = null;
            try
            {
                if (f.isDirectory())
                {
                    String[] filelist = f.list();
                    for (int i = 0; i < filelist.length; i++)
                    {
                        fis = new FileInputStream(new File(sourcepath + File.separator + filelist[i]));
                        byte[] bytesRead = new byte[fis.available()];
                        fis.read(bytesRead);
                        // Keys are bare file names, so the same name in two listed paths keeps
                        // only the contents read last.
                        filetable.put(filelist[i], new String(bytesRead));
                        fis.close();
                    }
                }
                else
                {
                    fis = new FileInputStream(f);
                    byte[] bytesRead = new byte[fis.available()];
                    fis.read(bytesRead);
                    filetable.put(f.getName(), new String(bytesRead));

                    fis.close();
                }
            }
            catch (FileNotFoundException fnfe)
            {
                System.err.println("FileUtil : FileNotFoundException in getFileContent" + fnfe);
            }
            catch (Exception x)
            {
                x.printStackTrace();
            }
            finally
            {
                try
                {
                    if (fis != null)
                    {
                        fis.close();
                    }
                }
                catch (IOException ioe)
                {
                }
            }
        }
        return filetable;
    }

    /**
     * checks whether a particular file exists in the zip file and returns the status
     * @param zipName name of the zip file
     * @param fileName name of the file
     * @return status <code>true</code> if the file exists, <code>false</code> otherwise
     * @throws Exception if the zip file does not exists
     */

    public static boolean checkForFileInZip(String zipName, String fileName) throws Exception
    {
        File zipFile = new File(zipName);
        boolean status = false;
        ZipInputStream zipins = null;
        try
        {
            FileInputStream fi = new FileInputStream(zipFile);
            CheckedInputStream chk = new CheckedInputStream(fi, new Adler32());
            zipins = new ZipInputStream(new BufferedInputStream(chk));

            ZipEntry ze = null;
            while ((ze = zipins.getNextEntry()) != null)
            {
                // Only the last path component of each entry is compared, so "a/b/x.txt" matches
                // the name "x.txt". The first match ends the scan.
                File entry = new File(ze.getName());
                if (entry.getName().equals(fileName))
                {
                    status = true;
                    break;
                }
            }
        }
        catch (FileNotFoundException fileex)
        {
            throw fileex;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (zipins != null)
                {
                    zipins.close();
                }
            }
            catch (IOException ioe)
            {
            }
        }
        return status;
    }

    /**
     * checks whether particular string exists in the specified file of the zip
     * @param zipName zip file
     * @param fileName file inside the zip file
     * @param searchString string to be searched
     * @return exists <code>true</code> if the string exits, <code>false</code> otherwise
     */


    public static boolean checkForStringInEntry(String zipName, String fileName, String searchString)
    {
        File zipFile = new File(zipName);
        boolean stringExists = false;
        try
        {
            ZipFile zip = new ZipFile(zipFile);
            Enumeration en = zip.entries();
            while (en.hasMoreElements())
            {
                ZipEntry ze = (ZipEntry) en.nextElement();
                if (!ze.isDirectory())
                {
                    LineNumberReader reader = new LineNumberReader(new InputStreamReader(zip.getInputStream(ze)));

                    File entry = new File(ze.getName());
                    // Only the first entry whose base name matches is scanned, and it is scanned
                    // line by line. A search string that spans a line break is never found.
                    if (entry.getName().equals(fileName))
                    {
                        String lineString = null;
                        while ((lineString = reader.readLine()) != null)
                        {
                            if (lineString.indexOf(searchString) != -1)
                            {
                                stringExists = true;
                                break;
                            }
                        }
                        break;
                    }
                    reader.close();
                }
            }
            zip.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return stringExists;
    }

    /**
     * counts the number of occurence of string in specified file of the zip
     * @param zipName zip file
     * @param fileName file inside the zip file
     * @param searchString string to be searched
     * @return stringCount number of occurence of string in specified file
     */


    public static int countOccurenceInEntry(String zipName, String fileName, String searchString)
    {
        File zipFile = new File(zipName);
        int stringCount = 0;
        try
        {
            ZipFile zip = new ZipFile(zipFile);
            Enumeration en = zip.entries();
            while (en.hasMoreElements())
            {
                ZipEntry ze = (ZipEntry) en.nextElement();
                if (!ze.isDirectory())
                {
                    LineNumberReader reader = new LineNumberReader(new InputStreamReader(zip.getInputStream(ze)));

                    File entry = new File(ze.getName());
                    // After the first entry whose base name matches has been counted, the scan
                    // stops.
                    if (entry.getName().equals(fileName))
                    {
                        String lineString = null;
                        while ((lineString = reader.readLine()) != null)
                        {
                            int startIndex = 0;
                            while (nextIndexOf(lineString, startIndex, searchString) != -1)
                            {
                                stringCount++;
                                // The next search starts just past the current match, so matches
                                // are counted without overlap. For example, "aaaa" searched for
                                // "aa" counts 2, not 3.
                                startIndex = lineString.indexOf(searchString, startIndex) + searchString.length();
                            }
                        }
                        break;
                    }
                    reader.close();
                }
            }
            zip.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return stringCount;
    }


    // loop and count the string
    private static int nextIndexOf(String line, int startIndex, String searchString)
    {
        // This is a thin wrapper over String.indexOf. The counting loops call it to test for a
        // further match before advancing startIndex.
        return line.indexOf(searchString, startIndex);
    }

    /**
     * returns the number of lines in a file inside a zip file
     * @param zipName zip file
     * @param fileName file inside the zip file
     * @return count the number of lines in the file
     */


    public static int getLinesInEntry(String zipName, String fileName)
    {
        File zipFile = new File(zipName);
        int count = 0;
        try
        {
            ZipFile zip = new ZipFile(zipFile);
            Enumeration en = zip.entries();
            while (en.hasMoreElements())
            {
                ZipEntry ze = (ZipEntry) en.nextElement();
                if (!ze.isDirectory())
                {
                    LineNumberReader reader = new LineNumberReader(new InputStreamReader(zip.getInputStream(ze)));

                    File entry = new File(ze.getName());
                    // Lines are counted only in the first entry whose base name matches. With no
                    // match the count is 0.
                    if (entry.getName().equals(fileName))
                    {

                        while (reader.readLine() != null)
                        {
                            count++;
                        }
                        reader.close();
                        break;
                    }
                }
            }
            zip.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * counts the number of occurence of string in specified file
     * @param fileName  file path
     * @param searchString string to be searched
     * @return stringCount number of occurence of string in specified file
     */



    public static int countOccurenceInFile(String fileName, String searchString)
    {
        int stringCount = 0;
        File searchFile = new File(fileName);
        // A missing file gives 0 without opening anything.
        if (!searchFile.exists())
        {
            return 0;
        }
        try
        {
            LineNumberReader reader = new LineNumberReader(new FileReader(searchFile));

            String lineString = null;
            while ((lineString = reader.readLine()) != null)
            {
                int startIndex = 0;
                while (nextIndexOf(lineString, startIndex, searchString) != -1)
                {
                    stringCount++;
                    // Counting is non-overlapping and per line, so an occurrence that spans a line
                    // break is never counted.
                    startIndex = lineString.indexOf(searchString, startIndex) + searchString.length();
                }
            }
            reader.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return stringCount;
    }

    /**
     * counts the number of occurence of string in specified file without System.out.println
     * @param fileName  file path
     * @param searchString string to be searched
     * @return stringCount number of occurence of string in specified file
     */



    public static int countOccurenceInFileWithoutPrint(String fileName, String searchString)
    {
        int stringCount = 0;
        File searchFile = new File(fileName);
        if (!searchFile.exists())
        {
            return 0;
        }
        try
        {
            LineNumberReader reader = new LineNumberReader(new FileReader(searchFile));

            String lineString = null;
            while ((lineString = reader.readLine()) != null)
            {
                int startIndex = 0;
                while (nextIndexOf(lineString, startIndex, searchString) != -1)
                {
                    stringCount++;
                    // Same non-overlapping, per-line count as countOccurenceInFile: "abab"
                    // searched for "ab" counts 2.
                    startIndex = lineString.indexOf(searchString, startIndex) + searchString.length();
                }
            }
            reader.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return stringCount;
    }

    /**
     * returns the number of lines in a file
     * @param fileName  file path
     * @return count the number of lines in the file
     */


    public static int getLinesInFile(String fileName)
    {
        int count = 0;
        File searchFile = new File(fileName);
        // A missing or unreadable file is printed and gives 0.
        try
        {
            LineNumberReader reader = new LineNumberReader(new FileReader(searchFile));

            while (reader.readLine() != null)
            {
                count++;
            }
            reader.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * These are sample calls. The first one compares a local file with an http URL through
     * getStreamOfTheFile.
     */
    public static void main(String[] args)
    {
        try
        {
            compareFileContent("/home/user1/Downloads/sample_image.jpg", "http://files.example/images/sample_image.jpg");
            compareFileLineCount("/home/user1/link.txt", "/home/user1/link1.txt");
            compareFileLineCount("/home/user1/link.txt", "/home/user1/link.txt");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static int getFileCount(String parentDir, int type)
    {
        int length = 0;

        File pdir = new File(parentDir);

        if (pdir.exists())
        {

            // type 0 counts regular files, type 1 counts directories, and type 2 counts every
            // entry. Any other type, or a missing parentDir, gives 0.
            switch (type)
            {
                case 0:
                    File[] files = pdir.listFiles();

                    for (int i = 0; i < files.length; i++)
                    {
                        if (files[i].isFile())
                            length = length + 1;
                    }

                    break;
                case 1:
                    files = pdir.listFiles();

                    for (int i = 0; i < files.length; i++)
                    {
                        if (files[i].isDirectory())
                            length = length + 1;
                    }

                    break;
                case 2:
                    length = pdir.list().length;
                    break;
            }
        }
        return length;
    }

    /**
     * To get the all the file in the specified directory path
     * @param dir
     * @return
     */

    public static Vector listAllFiles(String dir, Vector vec)
    {
        File[] modulelist = null;
        File dirname = new File(dir);
        // Walks the tree depth first and adds only non-directory paths. The caller's Vector is
        // filled and returned.
        if (dirname.exists())
        {
            if (dirname.isDirectory())
            {
                modulelist = dirname.listFiles();
                for (int i = 0; i < modulelist.length; i++)
                {
                    listAllFiles(modulelist[i].getPath(), vec);
                }
            }
            else
            {
                vec.addElement(dirname.getPath());
            }
        }
        return vec;
    }
    /**
     * To get the all the file in the specified directory path with specific extension
     * @param dir
     * @param ext
     * @return
     */

    public static Vector listAllFiles(String dir, String ext, Vector vec)
    {
        File[] modulelist = null;
        File dirname = new File(dir);
        if (dirname.exists())
        {
            if (dirname.isDirectory())
            {
                modulelist = dirname.listFiles();
                for (int i = 0; i < modulelist.length; i++)
                {
                    listAllFiles(modulelist[i].getPath(), ext, vec);
                }
            }
            else if (dirname.getAbsolutePath().endsWith("." + ext))
            {
                vec.addElement(dirname.getPath());
            }
        }
        return vec;
    }

    /**
     * save the logs collected from remote machine and save it in the machine
     * @param testlogsDir
     * @param files
     */

    public static void saveRemoteLogs(String testlogsDir, Hashtable files)
    {
        try
        {
            FileOutputStream fos = null;
            Enumeration en = files.keys();
            while (en.hasMoreElements())
            {
                // Keys are file names relative to testlogsDir, and values are the String contents
                // to write.
                String filename = (String) en.nextElement();
                File directory = new File(testlogsDir);

                if (!directory.exists())
                {
                    // The target directory, including its missing parents, is created before the
                    // first file is written.
                    directory.mkdirs();
                }

                File target = new File(directory.getAbsolutePath() + File.separator + filename);
                // A key such as "../other/x.log" resolves outside testlogsDir and is skipped with
                // a message, while the remaining keys are still written.
                if (!isInsideDirectory(directory, target))
                {
                    System.err.println("FileUtil saveRemoteLogs : skipping " + filename + " as it is outside " + testlogsDir);
                    continue;
                }

                fos = new FileOutputStream(target);
                String contents = (String) files.get(filename);
                fos.write(contents.getBytes());
                fos.flush();
                fos.close();
            }
            if (fos != null)
            {
                fos.close();
            }
        }
        catch (Exception en)
        {
            System.err.println("Exception in FileUtil saveRemoteLogs " + en);
            en.printStackTrace();
        }
    }

    /**
     * Both sides are canonical paths, so ".." segments and symbolic links are resolved before
     * comparing. The base gets a trailing separator so that a sibling such as "/logs2/x" does not
     * count as inside "/logs"; "/logs/" is not a prefix of "/logs2/x".
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException
    {
        String base = directory.getCanonicalPath();
        if (!base.endsWith(File.separator))
        {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Either name may be a local path or an http URL. Each source is read to its end and its lines
     * are counted.
     */
    public static boolean compareFileLineCount(String baseFileName, String checkFileName) throws Exception
    {
        boolean result = false;
        BufferedInputStream baseStream = null;
        BufferedInputStream checkStream = null;
        LineNumberReader blnr = null;
        LineNumberReader clnr = null;
        try
        {
            baseStream = getStreamOfTheFile(baseFileName);
            checkStream = getStreamOfTheFile(checkFileName);

            blnr = new LineNumberReader(new InputStreamReader(baseStream));
            clnr = new LineNumberReader(new InputStreamReader(checkStream));
            int baseCount = 0;
            int checkCount = 0;
            while (blnr.readLine() != null)
            {
                baseCount++;
            }
            while (clnr.readLine() != null)
            {
                checkCount++;
            }

            System.out.println("Base File Line Count is : " + baseCount + " Check File Line Count is : " + checkCount);
            // Only the line totals are compared, not what the lines contain.
            if (baseCount == checkCount)
            {
                System.out.println(" Both File has same line count");
                result = true;
            }
            else
            {
                System.out.println("The line count is different ");
                result = false;
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            try
            {
                if (clnr != null) clnr.close();
                if (blnr != null) blnr.close();
                if (baseStream != null) baseStream.close();
                if (checkStream != null) checkStream.close();
            }
            catch (Exception e)
            {

            }
        }
        return result;
    }

    /**
     * For a local file, available() on a fresh stream gives the number of bytes from the start.
     */
    public static int getFileSize(String fileName) throws Exception
    {
        BufferedInputStream baseStream = null;
        int baseSize = 0;
        try
        {
            baseStream = getStreamOfTheFile(fileName);
            baseSize = baseStream.available();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            try
            {
                baseStream.close();
            }
            catch (Exception e)
            {

            }
        }
        return baseSize;
    }

    /**
     * Compares the content length of the two files and returns a boolean as a result.
     *
     * @param baseFileName the base file
     * @param checkFileName the checking file to check the baseFile.
     * @return <code>true</code> if file size are same,<br> <code>false</code>otherwise.
     * @throws Exception if any usual connection occurence comes.
     * @see com.adventnet.appmanager.server.wsm.util.FileUtil#compareFileSize
     */
    public static boolean compareFileSize(String baseFileName, String checkFileName) throws Exception
    {
        BufferedInputStream baseStream = null;
        BufferedInputStream checkStream = null;
        boolean result = false;
        try
        {
            baseStream = getStreamOfTheFile(baseFileName);
            checkStream = getStreamOfTheFile(checkFileName);

            // The two sizes come from available() on freshly opened streams. Equal values are
            // reported as the same size.
            int baseSize = baseStream.available();
            int checkSize = checkStream.available();

            System.out.println("Base File Size is : " + baseSize + " Check File Size is : " + checkSize);
            if (baseSize == checkSize)
            {
                System.out.println(" The Size of both file are same");
                result = true;
            }
            else
            {
                System.out.println("The size are different ");
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            try
            {
                baseStream.close();
                checkStream.close();
            }
            catch (Exception e)
            {
            }
        }
        return result;
    }

    /**
     * Compares the content of the two files and returns a boolean as a result.
     *
     * @param baseFileName the base file
     * @param checkFileName the checking file to check the baseFile.
     * @return <code>true</code> if file content is matching,<br> <code>false</code>otherwise.
     * @throws Exception if any usual connection occurence comes.
     * @see com.adventnet.appmanager.server.wsm.util.FileUtil#compareFileContent
     */
    public static boolean compareFileContent(String baseFileName, String checkFileName) throws Exception
    {
        BufferedInputStream baseStream = null;
        BufferedInputStream checkStream = null;
        boolean result = false;
        try
        {
            baseStream = getStreamOfTheFile(baseFileName);
            checkStream = getStreamOfTheFile(checkFileName);
        }
        catch (Exception e)
        {
            try
            {
                if (baseStream != null)
                {
                    baseStream.close();
                }
            }
            catch (Exception ex)
            {
            }
            throw e;
        }

        try
        {
            int size = 0;

            // getStreamOfTheFile returns null for a null name. In that case no comparison happens
            // and the result stays false.
            if (baseStream != null && checkStream != null)
            {
                int b1;
                int b2;

                // Both sources are read to their end, so a shorter stream is caught through its
                // -1 read. Two empty sources give -1 at once and count as the same.
                // compare byte by byte until a mismatch or the end of both streams
                do
                {
                    b1 = baseStream.read();
                    b2 = checkStream.read();
                    size++;
                }
                while (b1 == b2 && b1 != -1);
                if (b1 != b2)
                {
                    System.err.println("Files differ at byte " + size);
                }
                else
                {
                    System.out.println(" The files are same");
                    result = true;
                }
            }

        }
        catch (Exception ex)
        {
            throw ex;
        }
        finally
        {
            try
            {
                baseStream.close();
                checkStream.close();
            }
            catch (Exception e)
            {
            }
        }
        return result;
    }

    private static BufferedInputStream getStreamOfTheFile(String fileName) throws Exception
    {
        BufferedInputStream bis = null;
        try
        {
            if (fileName == null)
            {
                System.out.println("File is null");
                return null;
            }

            // Any name starting with "http" (which includes "https") is opened as a URL
            // connection. Everything else is treated as a local file path.
            if (fileName.startsWith("http"))
            {
                URL url = new URL(fileName);
                URLConnection urlCon = url.openConnection();
                bis = new BufferedInputStream(urlCon.getInputStream());
            }
            else
            {
                File f = new File(fileName);
                bis = new BufferedInputStream(new FileInputStream(f));
            }
            return bis;
        }
        catch (Exception e)
        {
            throw e;
        }
    }
}
