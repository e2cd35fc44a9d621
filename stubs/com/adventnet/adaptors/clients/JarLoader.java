/*
 * Stand-in for the vendor's JMX adaptor client library (com.adventnet.adaptors.clients): a class
 * loader over a list of jar files (or the jars of a folder), used to load an application
 * server's client classes apart from the server's own.
 */
package com.adventnet.adaptors.clients;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class JarLoader extends URLClassLoader
{
    /**
     * @param jars paths of the jar files
     */
    public JarLoader(Vector jars)
    {
        super(toURLs(jars), JarLoader.class.getClassLoader());
    }

    /**
     * @param dir a folder whose .jar files are loaded
     */
    public JarLoader(String dir)
    {
        this(jarsOf(dir));
    }

    private static Vector jarsOf(String dir)
    {
        Vector jars = new Vector();
        File[] files = new File(dir).listFiles();
        for (int i = 0; files != null && i < files.length; i++)
        {
            if (files[i].getName().endsWith(".jar"))
            {
                jars.add(files[i].getPath());
            }
        }
        return jars;
    }

    private static URL[] toURLs(Vector jars)
    {
        List urls = new ArrayList();
        for (int i = 0; jars != null && i < jars.size(); i++)
        {
            try
            {
                urls.add(new File(String.valueOf(jars.get(i))).toURI().toURL());
            }
            catch (MalformedURLException e)
            {
                // a path that is no URL is left out
            }
        }
        return (URL[]) urls.toArray(new URL[0]);
    }
}
