/*
 * Shuts down a running server from the command line. It reads AMServer.properties from the conf
 * directory beside the directory given as the first argument, and sets the "locale" system
 * property from its language and country. It then passes flag/value pairs to
 * StandAloneShutDown.main: the host, the web, RMI and shutdown ports from the file, and fixed user
 * credentials.
 */
package com.adventnet.appmanager.server.shutdown;

import com.adventnet.nms.util.StandAloneShutDown;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class AmShutdown 
{
	private static boolean isWindows=true;
	public static void checkwindows()
	{
		String str = System.getProperty("os.name");
		// Both capitalisations of the prefix count as Windows, and the result decides which
		// separator style the path below uses.
		isWindows = str.startsWith("Windows") || str.startsWith("windows") ? true : false;
	}
	public static void main(String[] args)
	{
		checkwindows();

		Properties p = new Properties();
		FileInputStream in = null;
		try
		{
			if(isWindows)
				in = new FileInputStream(new File(args[0]+"\\..\\conf\\AMServer.properties"));
			else
				in = new FileInputStream(new File(args[0]+"/../conf/AMServer.properties"));
			p.load(in);
		}
		catch(Exception e)
		{
			// A missing argument or an unreadable file lands here and leaves the properties empty,
			// so every getProperty below returns null.
			e.printStackTrace();
		}
		finally
		{
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(Exception ignored)
				{
				}
			}
		}
		// Language "en" and country "US" give "en_US".
		System.setProperty("locale", p.getProperty("am.server.language")+"_"+p.getProperty("am.server.country") );

		String[] argsfornmsshut = new String[12];
		argsfornmsshut[0] = "-h";
		// The host is the second argument when there is one and it is not null, otherwise
		// "localhost".
		if(args.length == 1)
		{
			argsfornmsshut[1] = "localhost";
		}
		else
		{
			if(args[1]!=null)
			    argsfornmsshut[1] = args[1];
			else 
			    argsfornmsshut[1] = "localhost";
		}
		argsfornmsshut[2] = "-wp";
		argsfornmsshut[3] = p.getProperty("am.webserver.port");
		argsfornmsshut[4] = "-rp";
		argsfornmsshut[5] = p.getProperty("am.rmiregistry.port");
		argsfornmsshut[6] = "-tp";
		argsfornmsshut[7] = p.getProperty("am.shutdown.port");
		argsfornmsshut[8] = "-u";
		argsfornmsshut[9] = "root";
		argsfornmsshut[10] = "-p";
		argsfornmsshut[11] = "public";
		StandAloneShutDown.main(argsfornmsshut);
	}
}
