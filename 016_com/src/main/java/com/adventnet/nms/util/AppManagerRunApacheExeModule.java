/*
 * Starts the Apache web server through the inherited RunExeModule launcher. When the first
 * argument is StartApache, it rewrites args[0] into the platform's start command and puts the web
 * server root in args[2]. It then calls main(args, logging) and sets initialized. If the
 * am.server.service property is "true", it sets initialized without launching.
 */
package com.adventnet.nms.util;

import java.io.File;

public class  AppManagerRunApacheExeModule extends RunExeModule{
	public void callMain(String args[])
	{
		if(args==null)
			return;

		boolean logging=true;
		String osname = System.getProperty("os.name");
		String rootDir = System.getProperty("user.dir");
		String fileSep = File.separator;
		String webserverDir = System.getProperty("webserver.rootdir");

		if(args[0].equalsIgnoreCase("StartApache"))
		{
			// Both capitalisations are checked because startsWith is case-sensitive. If
			// bin/apache.exe exists under webserver.rootdir, the command points at bin/apache;
			// otherwise it points at apache in the root itself. Either way it runs through cmd /c.
			if( (osname.startsWith("Windows"))||(osname.startsWith("windows")) )
			{
				File tmpfile=new File(webserverDir+fileSep+"bin"+fileSep+"apache.exe");
				boolean newApache=tmpfile.exists();
				if(!newApache)
					args[0]="cmd /c \""+"\""+webserverDir+fileSep+"apache\"";
				else
					args[0]="cmd /c \""+"\""+webserverDir+fileSep+"bin"+fileSep+"apache\"";
				webserverDir="\""+webserverDir+"\"\"";
			}
			else
			{
				args[0]=System.getProperty("webserver.rootdir")+fileSep+"bin"+fileSep+"httpd";
			}
		}

		//current directory of Apache Web Server
		args[2]=webserverDir;

		try{
			// When Apache runs as a service, the launch is skipped, but initialized is still set
			// so the module counts as started.
			if(System.getProperty("am.server.service")!=null && System.getProperty("am.server.service").equals("true")){
				System.out.println("Apache is running as service.So returning without calling the main of runapache module.");
				initialized = true;
			return;
			}
		}catch(Exception e){System.out.println("Not started as service.So am.server.service will be null an dhence the exception."); e.printStackTrace();}

		System.out.println("Calling the main: RunExeModule");
		main(args,logging);
		initialized=true;
		System.out.println("AppManagerRunApache module initialized");
	}
}
