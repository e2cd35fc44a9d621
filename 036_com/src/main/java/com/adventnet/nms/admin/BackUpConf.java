/*
 * Copies configuration files from the primary server over HTTP into the local working directory,
 * repeating on a fixed schedule. run calls copyConfFilesFromPrimary, which reads
 * AIM_ROOT/conf/confbackupfiles.txt and requests each listed path from the primary. When a listed
 * path is a local directory, getFilesFromDir asks the primary for a directory listing and
 * downloads each file in it. The static content field holds the list line being processed, and
 * getFileFromTheRemoteServer reads it to resolve paths. Each download goes to a "_temp" file,
 * which replaces the target only after the full Content-Length has been read.
 */
package com.adventnet.nms.admin;

import com.adventnet.nms.commonbe.GenericBEAPI;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

class BackUpConf implements Runnable
{
	/**
	 * Cleared by stopBackUp or by any exception caught in getFilesFromDir; once false, run stops
	 * rescheduling itself.
	 */
	private boolean continueBackUp = true;
	private BEServerData primaryData;
	private RelationalAPI relapi;
	private GenericBEAPI api;
	/**
	 * Milliseconds added to the current time to schedule the next pass.
	 */
	private int interval;
	private Hashtable backUpDirsFiles;
	/**
	 * Shared across calls: set to each line of confbackupfiles.txt while it is read, and read by
	 * getFileFromTheRemoteServer to decide where "../" entries land.
	 */
	static String content = null;

	BackUpConf(BEServerData primaryData) throws Exception
	{
		super();
		this.primaryData = primaryData;
		relapi = NmsUtil.relapi;
		interval = this.primaryData.getBackUpInterval();
		backUpDirsFiles = this.primaryData.getBackUpDirsFiles();
		System.out.println("BackUp Service started with Back Up interval as " + interval + " milli seconds"); //No I18N
	}

	/**
	 * Runs one backup pass and then reschedules itself at now + interval; an exception from the
	 * pass is only logged and does not stop rescheduling.
	 */
	public void run()
	{
		if(continueBackUp == true)
		{
			try
			{
				copyConfFilesFromPrimary();
			}
			catch(Exception e)
			{
				System.err.println("Exception while copying files from primary server "+e); //No I18N
			}
			// The flag is checked again because getFilesFromDir can clear it during the pass just
			// run.
			if(!continueBackUp)
			{
				return;
			}
			
			long currTime = System.currentTimeMillis();
			long schedTime = currTime + interval;
			
			System.out.println("Current BackUp operation over. Next BackUp configured at " +new Date(schedTime)); //No I18N
			
			NmsUtil.scheduler.scheduleTask(this, schedTime);		
		}
	}
	
	void stopBackUp()
	{
		continueBackUp = false;
	}
	/**
	 * Requests one file with operation=copyfile and saves it locally. With isServerLoc false,
	 * location is already relative, such as "conf/x". With true, it is a path from the primary's
	 * listing, and confDir is the prefix that gets stripped.
	 */
	private void getFileFromTheRemoteServer(String location, String confDir, boolean isServerLoc)
	{
		try {
			URLConnection httpConn = null;
			File file = null;
			// Normalising to "/" makes the prefix test and the later "/" splits work on
			// Windows-style paths; backup keeps the full path that is sent to the primary as
			// fileName.
			location = location.replace('\\','/');
			String backup = location;
			confDir = confDir.replace('\\','/');
			 if(isServerLoc)
			{
				// Example: location "/opt/app/conf/a/b.xml" with confDir "/opt/app/conf" becomes
				// "/a/b.xml"; a listed path that does not contain confDir is skipped.
				if(location.indexOf(confDir) > -1)
				{
					location = location.substring(confDir.length());
				}
				else
				return;
			}
			try
			{
				BEFailOverManager beManager = BEFailOverManager.getInstance();
				Properties primaryServerDetail = beManager.getPrimaryDetailsFromDB();
				String primaryServerName = primaryServerDetail.getProperty("webserverhost");
				String webServerPort = primaryServerDetail.getProperty("webserverport");
				String protocol = (String)primaryServerDetail.getProperty("webprotocol");

				// Any protocol other than "https" (ignoring case) gives a plain connection.
				boolean secure = protocol.equalsIgnoreCase("https");

				getStandbyDetailsFromDB();
				// copy over http and load from there
				if(primaryServerName != null)
				{
					String [] props = {"operation=copyfile", //No I18N
						"fileName="+backup}; //No I18N

					httpConn = beManager.sendRequestToRemoteServer(primaryServerName,webServerPort,props,"POST", secure); //No I18N

				}
			}
			catch(Exception e)
			{
				System.err.println("Backup of database params configuration files  aborted "+e.getMessage()); //No I18N
				e.printStackTrace();
				return;
			}
			// Dropping the leading slash makes the path resolve against the working directory,
			// e.g. "/a/b.xml" becomes "a/b.xml".
			if(location.startsWith("/"))
			location = location.substring(1,location.length());
			String parentDirStr = null;
			File absFile = null;
			File baseDir = null;
			String currentDir = new File(".").getAbsolutePath();
			String parentFile = null;
			// For a list line that climbs with "../", the target goes under conf plus the line's
			// prefix up to its last "./". Example: content "../../x/d" gives curIndx 4, prefix
			// "../../", and target conf/../../a/b.xml.
			if(content.indexOf("../") > -1 && isServerLoc)
			{
				int curIndx = content.lastIndexOf("./");
				parentFile = content.substring(0,curIndx + 2).concat(location);
				absFile = new File (currentDir+File.separator+"conf"+File.separator+parentFile);
				baseDir = new File(currentDir+File.separator+"conf"+File.separator+content.substring(0,curIndx + 2));
			}
			else
			{
				absFile = new File(currentDir+File.separator+location);
				baseDir = new File(currentDir);
			}
			// The canonical target and temp file must each stay inside their base directory;
			// otherwise nothing is written for this entry.
			if(isServerLoc && (!isInsideDir(baseDir, absFile) || !isInsideDir(new File(currentDir), new File(currentDir+File.separator+location+"_temp"))))
			{
				System.err.println("Skipping file outside the backup directory : "+location); //No I18N
				return;
			}
			// Parent directories are created relative to the working directory, where the temp
			// file is written.
			if(location.indexOf("/") > -1)
			{
				parentDirStr = location.substring(0,location.lastIndexOf("/"));
				File parentDir = new File(parentDirStr);
				parentDir.mkdirs();
			}
			InputStream input = httpConn.getInputStream();
			file = new File(location + "_temp");
			FileOutputStream fileOutputStream = null;
			try
			{
			fileOutputStream = new FileOutputStream(file);

			httpConn.getContentType();
			int len = httpConn.getContentLength();
			// The whole response is held in a buffer sized from Content-Length and written in one
			// call.
			byte[] buffer = new byte[len];
			
			int bytesRead = 0;
			
			// A single read may return fewer bytes than asked, so reading loops until len bytes
			// arrive or the stream ends.
			while ( bytesRead < len ) 
			{
				int lenRead = input.read(buffer, bytesRead, buffer.length - bytesRead);
				
				if ( lenRead == -1 ) 
				{
					break;
				}
				bytesRead += lenRead;
			}
			
			// On a short read the temp file is deleted and any existing target is left unchanged.
			if ( bytesRead != len ) 
			{
				System.out.println("Only read " + bytesRead + " bytes; Expected " + len + " bytes");
				fileOutputStream.close();
				file.delete();
				return;
			}			
			fileOutputStream.write(buffer);
			fileOutputStream.flush();
			}
			finally
			{
				input.close();
				if(fileOutputStream != null)
					fileOutputStream.close();
			}
			// Only a non-empty temp file replaces the target; an empty one is deleted.
			if(file.exists() && file.length() > 0)
			{
				if(absFile.exists())
				absFile.delete();
				file.renameTo(absFile);
			}
			else
			{
				if(file.length() == 0)
				file.delete();
			}
		}
		catch(Exception e)
		{
			System.out.println("Getting Exception while download the File FromRemoteServer. The Exception is "+e); //No I18N
			e.printStackTrace();
		}
	}


	/**
	 * Compares canonical paths, so ".." and links are resolved first. Appending the separator
	 * keeps "/opt/app2/x" from counting as inside "/opt/app"; a target equal to the base counts as
	 * inside.
	 */
	private static boolean isInsideDir(File base, File target) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	/**
	 * Reads the first BEFailOver row whose role is STANDBY and returns its host and web port under
	 * the keys webserverhost and webserverport. Returns an empty Properties object when there is
	 * no such row or the query fails.
	 */
	public Properties getStandbyDetailsFromDB()
	{
		Properties standbyDetails = new Properties();
		String primaryServerHost = "";
		String webServerPort = "";
		String serverRoleAL = RelationalUtil.getAlias("SERVERROLE");
		String hostAddressAL = RelationalUtil.getAlias("HOSTADDRESS");
		String rmiRegistryPortAL = RelationalUtil.getAlias("RMIREGISTRYPORT");
		String webServerPortAL = RelationalUtil.getAlias("WEBSERVERPORT");

		String query = "select "+hostAddressAL+","+rmiRegistryPortAL+","+webServerPortAL+" from BEFailOver where "+serverRoleAL+" = 'STANDBY'"; //No I18N
		
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = NmsUtil.relapi.query(query,true);
			rs = stmt.getResultSet();
			if(rs.next())
			{
				primaryServerHost = rs.getString(1);
				rs.getInt(2);
				webServerPort = rs.getString(3);
				standbyDetails.setProperty("webserverhost",primaryServerHost);
				standbyDetails.setProperty("webserverport",webServerPort);
			}
		}
		catch ( Exception e )
		{
			System.err.println(NmsUtil.GetString("Problem in getting the PrimaryServer details from Database. ")+e.getMessage()); //No I18N
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Errors while closing are ignored, so the details already read are still
				// returned.
				if(rs != null)
					rs.close();
				if(stmt != null)
					stmt.close();
			}
			catch(SQLException sqle)
			{
			}
		}
		return standbyDetails;
	}

	/**
	 * Throws when the list file is missing, and run logs the exception. Lines starting with "#"
	 * and empty lines are skipped.
	 */
	public void copyConfFilesFromPrimary() throws Exception
	{
		String configFile = NmsUtil.AIM_ROOT + File.separator+"conf"+File.separator+"confbackupfiles.txt"; //No I18N
		String contentStr = "";
		File file = new File(configFile);
		if(file.exists() == false)
		{
			System.out.println(" confbackupfiles.txt is not available . Hence conf backup stopped."); // No I18N
			throw new Exception(" confbackupfiles.txt is not available . Hence conf backup stopped."); //No I18N
		}
		FileReader fileReader   = new FileReader(file);
		BufferedReader bufReader = new BufferedReader(fileReader);
		try
		{
		while((content = bufReader.readLine())!=null)
		{
			if(!(content.startsWith("#")) && !content.equals(""))
			{
				content = content.trim();
				// Each entry is taken relative to conf. It is first fetched as a file, then
				// expanded through a listing if it exists locally as a directory.
				contentStr = "conf"+File.separator+content;
				getFileFromTheRemoteServer(contentStr,"conf",false);
				File value = new File(contentStr);
				if( value.isDirectory() )
				{
					getFilesFromDir(contentStr);
				}		
			}
		}
		}
		finally
		{
			bufReader.close();
		}
	}
	/**
	 * Sends operation=listdirectory for dirPath. The first response line gives the base prefix,
	 * and every later line is a file to download. Any exception here clears continueBackUp, so no
	 * further passes are scheduled.
	 */
	private void getFilesFromDir(String dirPath)
	{
		try {
            BufferedReader reader = null;
            try
            {
                BEFailOverManager beManager = BEFailOverManager.getInstance();
                Properties primaryServerDetail = beManager.getPrimaryDetailsFromDB();
                String primaryServerName = primaryServerDetail.getProperty("webserverhost");
                String webServerPort = primaryServerDetail.getProperty("webserverport");
                String protocol = (String)primaryServerDetail.getProperty("webprotocol");

                boolean secure = protocol.equalsIgnoreCase("https");

				getStandbyDetailsFromDB();
				if( primaryServerName != null )
				{
					String[] props = { "operation=listdirectory", "rootDirectory=" + dirPath };			//No I18N
					reader = new BufferedReader( new InputStreamReader (beManager.sendRequestToRemoteWebServer( primaryServerName, webServerPort, props, "POST",secure ) ) );
				}
            }
            catch(Exception e)
            {
                System.err.println("Backup of database params configuration files  aborted "+e.getMessage()); //No I18N
                e.printStackTrace();
            }
            try
            {
            ArrayList files = new ArrayList();
            String line = "";
			while((line = reader.readLine ()) != null)
            {
                files.add(line);
            }
			String baseDir = null;
            if(files.size() > 0)
            {
				// Example: "/opt/app/conf/d" gives the base "/opt/app/conf". With "../", as in
				// "/a/../conf/d", the base is cut just after the last "..", giving "/a/..".
				baseDir = ((String)files.get(0)).replace('\\','/');
				if(baseDir.indexOf("../") > -1 )
				{
					baseDir = baseDir.substring(0,baseDir.lastIndexOf("../") + 2);
				}
				else
					baseDir = baseDir.substring(0,baseDir.lastIndexOf("/"));
			}
			for(int i=1;i<files.size();i++)
            {
				getFileFromTheRemoteServer((String)files.get(i),baseDir,true);
            }
            }
            finally
            {
                if(reader != null)
                    reader.close();
            }
        }
		catch(MalformedURLException me)
        {
            me.printStackTrace();
			System.err.println(NmsUtil.GetString("Invalid URL")+me.getMessage()); //No I18N
            continueBackUp = false;
        }
        catch(ConnectException ce)
        {
            ce.printStackTrace();
			System.err.println(NmsUtil.GetString("Connection Refused")+ce.getMessage()); //No I18N
            continueBackUp = false;
        }
        catch(UnknownHostException uhe)
        {
            uhe.printStackTrace();
			System.err.println(NmsUtil.GetString("Unknown Host")+uhe.getMessage()); //No I18N
            continueBackUp = false;
        }
		catch(Exception e)
		{
			e.printStackTrace();
			System.err.println("Backup of configuration files during FailOver aborted "+e.getMessage()); //No I18N
			continueBackUp = false;
		}
	}
}
