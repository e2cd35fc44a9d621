/*
 * Builds one JarLoader for each of four JBoss version groups when the class loads, and
 * getJarLoader hands back the one matching a version string. The static block runs
 * initialiseJarLoaders once. Each loader is given the .jar paths found directly in
 * ./classes/jboss/common plus a version-specific directory, all resolved against the working
 * directory. After that, getJarLoader only reads the four fields.
 */
package com.adventnet.appmanager.util;

import com.adventnet.adaptors.clients.JarLoader;

import java.io.File;
import java.util.Vector;

public class JarLoaderUtil
{
	private static JarLoader jboss3xloader = null;
	private static JarLoader jboss40loader = null;
	private static JarLoader jboss401loader = null;
	private static JarLoader jboss402loader = null;

	 /**
	  * Any exception during building is printed and swallowed, so the class still loads. Loaders
	  * not yet assigned at that point stay null, and getJarLoader then returns null for them.
	  */
	 static
    {
        try
        {
            initialiseJarLoaders();
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }

	private static void initialiseJarLoaders(){
	        System.out.println("jarloader to be intialised");
			Vector temp402 = new Vector();
			temp402.addAll(getJars("./classes/jboss/common"));//NO I18N
			temp402.addAll(getJars("./classes/jboss/402"));//NO I18N
			String jarLocationJboss402 = "./classes/jboss/402";//NO I18N
			jboss402loader = new JarLoader(temp402);

			Vector temp401 = new Vector();
			temp401.addAll(getJars("./classes/jboss/common"));//NO I18N
			temp401.addAll(getJars("./classes/jboss/401"));//NO I18N
			String jarLocationJboss401 = "./classes/jboss/401";//NO I18N
			jboss401loader = new JarLoader(temp401);

			Vector temp32x = new Vector();
			Vector temp40 = new Vector();
			temp40.addAll(getJars("./classes/jboss/common"));//NO I18N
			temp40.addAll(getJars("./classes/jboss/40"));//NO I18N
			jboss40loader = new JarLoader(temp40);
			// Unlike the other three sets, the 3.x set starts with the jars lying directly in
			// ./classes/jboss, before the common and 321 ones.
			temp32x.addAll(getJars("./classes/jboss"));//NO I18N
			temp32x.addAll(getJars("./classes/jboss/common"));//NO I18N
			temp32x.addAll(getJars("./classes/jboss/321"));//NO I18N
			jboss3xloader = new JarLoader(temp32x);
			System.out.println("jarloader intialised");
	}

	public static JarLoader getJarLoader(String version)
	{
            System.out.println("getJarLoader==="+version);
		// Matching ignores case. An unknown version gives null, and a null version throws
		// NullPointerException.
		if(version.equalsIgnoreCase("JBOSS_HTTP402")){
                    System.out.println("jboss402loader returned"+jboss402loader);
			return jboss402loader;
		}
		else if(version.equalsIgnoreCase("JBOSS_HTTP401")){
                    System.out.println("jboss401loader returned");
			return jboss401loader;
		}
		else if(version.equalsIgnoreCase("JBOSS_HTTP")){
                    System.out.println("jboss3xloader returned");
			return jboss3xloader;
		}
		else if(version.equalsIgnoreCase("JBOSS_HTTP40")){
                    System.out.println("jboss40loader returned");
			return jboss40loader;
		}
		else
			return null;
	}

	private static Vector getJars(String dir)
	{
            System.out.println("dir====="+dir);
		File f = new File(dir);
		Vector toRet = new Vector();
		// The search is not recursive: only direct children whose path ends in .jar are kept. A
		// missing path, or one that is not a directory, gives an empty Vector.
		if(f.isDirectory()){
			File[] files = f.listFiles();
			String str = null;
			for(int i=0;i<files.length;i++){
				str = files[i].getPath();
                                 System.out.println("jars loaded=="+str);
				if(str.endsWith(".jar"))//NO I18N
					toRet.add(str);
			}
		}
		return toRet;
	}
}
