/*
 * Builds a zip backup in a new timestamped folder under working/backup. The zip holds the database
 * dump named by the first argument, left out when the second argument is "--confiles", plus every
 * existing file listed one per line in working/conf/backup.txt. main sets the static backuptype
 * before getFileName reads it to pick the name prefix.
 */
package com.adventnet.appmanager.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MysqlZip {
	/**
	 * Must be set before getFileName is called, because the folder and zip name depend on it.
	 */
	public static String backuptype="" ;
	public static Logger logger =  Logger.getLogger(MysqlZip.class.getName());
	public static void main(String[] args)
	{
		
		
		try
		{


			// The install root is two levels above the current directory, made canonical, with a
			// trailing separator.
			String AM_HOME =".."+File.separator+"..";
			AM_HOME= new File(AM_HOME).getCanonicalPath()+File.separator;
			String working=AM_HOME+"working"+File.separator;
			String backup=AM_HOME+"working"+File.separator+"backup";

			String line = null;
			int x = 0;

			byte[] buf = new byte[1024];

			logger.log(Level.INFO,"length "+args.length);
			// A missing first argument throws here, which the outer catch turns into exit status
			// 1.
			String sqlfile=args[0];
			if(args.length >1){
			backuptype=args[1];
			}
			logger.log(Level.INFO,"backupfile "+backuptype);
			String dirname=MysqlZip.getFileName();
			try{
				// A false result is only logged, which also happens when the folder already
				// exists. The zip can still be created if the folder is present.
				boolean success = (new File(backup+"/"+dirname)).mkdir();
				if (!success) 
			{
				logger.log(Level.INFO,"Directory creation failed");
			}
			}
			catch(Exception e){
				logger.log(Level.INFO,"exception is "+e);
			}
			ZipOutputStream outzip=new ZipOutputStream(new FileOutputStream(backup+"/"+dirname+"/"+dirname+".zip"));
			BufferedReader in = new BufferedReader(new FileReader(working+File.separator+"conf"+File.separator+"backup.txt"));
			if(!backuptype.equals("--confiles")) {
			logger.log(Level.INFO,"Zipping the databases") ;
			String dbfile=backup+"/"+sqlfile;
			// Entry names are relative with forward slashes, so extracting against the install
			// root puts files back in the same place.
			String dbfilepath= "working/backup/"+sqlfile;
			FileInputStream inzip = new FileInputStream(dbfile);
			outzip.putNextEntry(new ZipEntry(dbfilepath));
			int len;

			while( (len = inzip.read(buf)) > 0 )
			{
				outzip.write(buf, 0, len);
			}
			outzip.closeEntry();
			inzip.close();
			}
			logger.log(Level.INFO,"Zipping the configuration files") ;
			while((line = in.readLine()) != null)
			{

				// Each line is trimmed and used as both the file path under the install root and
				// the entry name. Paths that don't exist are skipped.
				String path=line.trim();
				String zipentry= AM_HOME+"/"+path;
				File dir= new File(AM_HOME+"/"+path);
				boolean exists = dir.exists();
				if(exists)
				{
					FileInputStream inEntry = new FileInputStream(zipentry);
					outzip.putNextEntry(new ZipEntry(path) );
					int len;

					while( (len = inEntry.read(buf)) > 0 )
					{
						outzip.write(buf, 0, len);
					}
					outzip.closeEntry();
					inEntry.close();
				}
			}
			logger.log(Level.INFO,"Data successfully backed up in  "+backup+File.separator+dirname+File.separator+dirname+".zip"); 
			outzip.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any failure ends the program with status 1.
			System.exit(1);
		} 


	}
	public static String getFileName(){
					
		// Calendar.MONTH is zero-based and indexes this array directly, so 2 gives "Mar".
		String[] Months = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
		//get current date time with Calendar()
		Calendar rightNow = Calendar.getInstance();
		// The fields are not zero-padded, so minute 7 appears as "7" and the name is unique only
		// to the second.
		String uniqueTimeStr = Months[rightNow.get(Calendar.MONTH) ]+"_"+rightNow.get(Calendar.DAY_OF_MONTH) +"_"+
		rightNow.get(Calendar.YEAR ) + "_"+rightNow.get(Calendar.HOUR_OF_DAY )+"_"+rightNow.get(Calendar.MINUTE) +
		"_"+rightNow.get(Calendar.SECOND) ;
		logger.log(Level.INFO,"backupfile "+backuptype);
		String fileName="";

		if(backuptype.equals("--confiles")){
			 fileName="backupconfzip_"+uniqueTimeStr;
		}
		else 	 fileName="backupzip_"+uniqueTimeStr;
	
		return fileName;
	}
}
