/*
 * Restores a backup zip into the install root, taken as the canonical parent of the current
 * directory. The first pass writes every entry to a file after checking where it resolves. The
 * second pass reopens the zip and, for each entry ending in "sql", runs a restore script and
 * prints its output until a stop line appears. Any IOException ends the run.
 */
package com.adventnet.appmanager.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MysqlunZip {
    /**
     * Resolves name under base and throws IOException when the canonical path does not start with
     * base. For example, "../x" resolves above base and is rejected. base is canonical and ends in
     * a separator.
     */
    private static File entryTarget(String base,String name) throws IOException
    {
        File target = new File(base+"/"+name);
        if(!target.getCanonicalPath().startsWith(base))
        {
            throw new IOException("Zip entry is outside of the target folder: "+name);
        }
        return target;
    }

    /**
     * Reports whether the text contains any of the listed characters. It is checked only on
     * non-Linux systems, before an entry name goes into the cmd line.
     */
    private static boolean hasShellChars(String s)
    {
        for(char c: s.toCharArray())
        {
            if("&|<>^\"%!\r\n".indexOf(c)>=0)
            {
                return true;
            }
        }
        return false;
    }

    public static void main(String args[])
    {
try
{
      BufferedOutputStream outzip=null;
      String entryargument=" ";
	String AM_HOME="..";
        AM_HOME= new File(AM_HOME).getCanonicalPath()+File.separator;
	byte[] buf = new byte[1024];
	String ziplocation =null;
	// When several arguments are given, only the last one is used as the zip path.
	for(String zipFile:args)
	{
		ziplocation=zipFile;
		if(System.getProperty ("os.name").toLowerCase().startsWith("linux"))
		{
			System.out.println(ziplocation);

		ziplocation.endsWith("zip");
	}
	ZipInputStream inzip = new ZipInputStream(new BufferedInputStream(new FileInputStream(ziplocation)));
	ZipEntry entryofzip;
	while((entryofzip = inzip.getNextEntry()) !=null)
	{

		String entry="";

		// Parent directories are not created, so each entry must map into a directory that already
		// exists under the install root.
		outzip = new BufferedOutputStream(new FileOutputStream(entryTarget(AM_HOME,entryofzip.getName())));
		int len=0;

			// read returns -1 at the end of the current entry, not the end of the archive.
			while( ( len = inzip.read(buf) ) != -1)
			                   {
		outzip.write(buf,0,len);

	}

	outzip.flush();
	outzip.close();

	}
				inzip.close();

// The first stream is used up, so the zip is opened again to walk its entries for database dumps.
ZipInputStream listing = new ZipInputStream(new BufferedInputStream(new FileInputStream(ziplocation)));

				while((entryofzip = listing.getNextEntry()) !=null)
					{
String entry=" "+entryofzip;
				if(entry.endsWith("sql"))
				{
				try
				{

					String dir=AM_HOME+File.separator+"bin"+File.separator+"RestoreDB.bat";

					Runtime rt=Runtime.getRuntime();
					entry=" "+entryofzip;
					// Dropping 16 characters of " "+name removes the first 15 of the name. For
					// example, " working/backup/d.sql" gives "d.sql".
					String argument = entry.substring(16);
					// The command is relative, so RestoreMysqlDB.bat must be found from the
					// current directory. It gets the extracted file path, "restored" and the bare
					// dump file name.
					String arg="cmd /C RestoreMysqlDB.bat \""+AM_HOME+entryofzip+"\""+" "+"restored"+" "+argument;
					if(System.getProperty ("os.name").toLowerCase().startsWith("linux"))
					{
					arg="sh RestoreMysqlDB.sh  "+AM_HOME+entryofzip+" "+" "+"restore";
				}
				else if(hasShellChars(entryofzip.getName()))
				{
					throw new IOException("Unsupported characters in zip entry name: "+entryofzip.getName());
				}

					System.out.println(arg);
					Process proc = rt.exec(arg);
				try {
// A fixed ten-second wait comes before the script's output is read.
Thread.sleep(10000);
} catch(Exception exc) {
exc.printStackTrace();
}
					InputStream err=proc.getInputStream();
					InputStreamReader in= new  InputStreamReader(err);
					BufferedReader br= new   BufferedReader(in);
					String line=null;
					System.out.println("Restoring DB");
					try
					{
					while((line=br.readLine())!=null)
					{
					String stopmysql="\"Mysql stopped\"";
					System.out.println(line);
					// The match needs the surrounding double quotes, so only the exact line "Mysql
					// stopped" in quotes stops reading.
					if(line.equals(stopmysql))
					{
					System.out.println("Data restored successfully");
						break;
					}
					}
					}
					finally
					{
					br.close();
					proc.getErrorStream().close();
					proc.getOutputStream().close();
					}


			}

catch(IOException e)
{
System.out.println("error is"+e);
e.printStackTrace();
}
					entry= AM_HOME+entryofzip;
				}
}
				listing.close();
	}

}
catch(IOException e)
{
	// This also catches rejected entry names, so one bad entry stops the whole restore.
	e.printStackTrace();
	System.out.println("check the path speciied");
	}
	}
	}
