/*
 * Stand-in for the vendor's JMX adaptor client library (com.adventnet.adaptors.clients): the class
 * loader over an application server's client jars, taken from a list of jar paths; classes not in
 * the jars come from the program's own class path.
 */
package com.adventnet.adaptors.clients;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

public class JarLoader extends URLClassLoader {

    public JarLoader(Vector jars) {
        super(new URL[0], JarLoader.class.getClassLoader());
        if (jars != null) {
            for (Object jar : jars) {
                addJar(String.valueOf(jar));
            }
        }
    }

    /** A loader over the jars of a list of paths separated by ';'. */
    public JarLoader(String jars) {
        super(new URL[0], JarLoader.class.getClassLoader());
        for (String jar : jars.split(";")) {
            if (jar.trim().length() > 0) {
                addJar(jar.trim());
            }
        }
    }

    /** Adds one jar (a file path) to the loader. */
    public void addJar(String path) {
        try {
            addURL(new File(path).toURI().toURL());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(path, e);
        }
    }
}
