// Stand-in for the vendor's update installer (com.adventnet.tools.update.installer): applies an
// upgrade package (.ppm, a zip of files laid out as in the product's home) to the product's
// home. Arguments: the package's path; -h the home (the current folder when not given); -c runs
// on the console (this stand-in has no window and always does).
package com.adventnet.tools.update.installer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UpdateManager
{
    public UpdateManager()
    {
    }

    public static void main(String[] args) throws IOException
    {
        String ppm = null;
        String home = ".";
        for (int i = 0; args != null && i < args.length; i++)
        {
            if ("-h".equals(args[i]) && i + 1 < args.length)
            {
                home = args[++i];
            }
            else if (!args[i].startsWith("-"))
            {
                ppm = args[i];
            }
        }
        if (ppm == null)
        {
            System.out.println("Usage: UpdateManager [-c] [-h home] <package.ppm>");
            return;
        }
        int files = install(new File(ppm), new File(home));
        System.out.println("Upgrade package " + ppm + " applied: " + files + " files installed in " + new File(home).getCanonicalPath());
    }

    /**
     * @return the number of files written into the home
     */
    public static int install(File ppm, File home) throws IOException
    {
        File root = home.getCanonicalFile();
        int count = 0;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(ppm)))
        {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null)
            {
                File target = new File(root, entry.getName()).getCanonicalFile();
                if (!target.toPath().startsWith(root.toPath()))
                {
                    throw new IOException("The package entry " + entry.getName() + " lies outside the home");
                }
                if (entry.isDirectory())
                {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(target))
                {
                    int read;
                    while ((read = in.read(buffer)) != -1)
                    {
                        out.write(buffer, 0, read);
                    }
                }
                count++;
            }
        }
        return count;
    }
}
