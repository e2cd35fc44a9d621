/*
 * Pulls configuration and ML model data from the primary server onto this standby, and repeats on
 * a timer. run copies each path listed in conf/confbackupfiles.txt over HTTP, refreshes the
 * encryption keys, then fetches, clears out and unpacks the ML anomaly archive, and reschedules
 * itself through NmsUtil.scheduler while continueBackUp holds. Every file download goes through
 * getFileFromTheRemoteServer, which writes a _temp file and renames it over the local copy. The
 * static content field carries the current list entry into that method to choose the target path.
 * When a downloaded DB_Crypt.properties changes, keystore passwords in the Tomcat server.xml files
 * are re-encrypted with its key and a flag is stored in AM_GLOBALCONFIG.
 */
package com.adventnet.nms.admin;

import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A Runnable that reschedules itself. Each run does one full copy pass, and a new run is queued
 * only while continueBackUp is still true afterwards.
 */
class BackUpConf implements Runnable{
	/**
	 * AM_GLOBALCONFIG row name under which the value "true" records that server.xml keystore
	 * passwords were re-encrypted for failover.
	 */
	private static final String FAILOVER_SERVER_PASSWORD_MODIFIED_KEY = "am.failover.server.password.modified";
	/**
	 * Cleared by stopBackUp and by any failure in getFilesFromDir. Once false, run neither works
	 * nor queues a further run.
	 */
	private boolean continueBackUp = true;
	private BEServerData primaryData;
	/**
	 * Delay in milliseconds between the end of one pass and the start of the next.
	 */
	private int interval;
	/**
	 * Holds the confbackupfiles.txt line currently being processed. It is shared with
	 * getFileFromTheRemoteServer, which checks it for "../" to decide where a relative file lands.
	 */
	static String content = null;
	BackUpConf(BEServerData primaryData ) throws Exception
	{ 
		this.primaryData = primaryData;
		interval = this.primaryData.getBackUpInterval(); 
				
		System.out.println("BackUp Service started with Back Up interval as "+interval+" milli seconds");
	}
	public void run() 
	{
		// Checked both before and after the copy, so a stop requested while a pass is running
		// still prevents the next pass from being scheduled.
		if(continueBackUp)
		{ 
			try{
				copyConfFilesFromPrimary();
				// Runs after the conf copy, so the key steps below see any files that copy
				// replaced.
				Constants.encryption_masterkey=null;
				Constants.updateEncodeKey(NmsUtil.relapi.getConnection());
				AMEncryption.persistAESMasterKey(NmsUtil.relapi.getConnection().createStatement(),true);
				//For refreshing the key
				AMEncryption.setAmCryptKey(null);
				
				
				copyMLDataFilesFromPrimary();
			}
			catch(Exception ex) {System.err.println("Exception while copying files from primary server "+ex);}
			// Exceptions from the copy steps are only logged, so a failed pass is still
			// rescheduled unless a stop was requested.
			if(continueBackUp)
			{ 
				// The next run is absolute: the current time plus interval, e.g. now plus 300000
				// ms is five minutes later.
				long l = System.currentTimeMillis()+interval;
				System.out.println("Current BackUp operation over. Next BackUp configured at "+new Date(l));
				NmsUtil.scheduler.scheduleTask(this, l);
			}
		}
	}
	void stopBackUp()
	{ 
		continueBackUp = false;
	}
	/**
	 * Downloads one file from the primary's copyfile operation and puts it at a local path derived
	 * from fileName. With relativeFlag set, rootDir is cut off the front to get the local relative
	 * path. Otherwise fileName is used as the relative path as it stands. All failures are logged
	 * and the method returns without throwing.
	 */
	private void getFileFromTheRemoteServer ( String fileName, String rootDir,boolean relativeFlag ) {
		try {											
			HttpURLConnection con = null;
			fileName = fileName.replace('\\', '/');
			rootDir = rootDir.replace('\\', '/');
			String rFileName = null;
			if(relativeFlag){
				// Example: fileName "conf/sub/a.txt" with rootDir "conf" gives "/sub/a.txt", and
				// the leading slash is dropped further down. A name that does not contain rootDir
				// is skipped.
				if(fileName.indexOf(rootDir) > (-1)) {
					rFileName = fileName.substring(rootDir.length());
				} 
				else {
					return;
				}
				// Any ".." segment left after the cut means the file would resolve outside the
				// listed root, so it is not written.
				if(hasParentSegment(rFileName)) {
					System.err.println("Skipping file outside of the backup directory: " + fileName);
					return;
				}
			}
			else {
				rFileName = fileName;
			}
			
			try {
				BEFailOverManager beFailOverManager = BEFailOverManager.getInstance();
				Properties primaryDetails = beFailOverManager.getPrimaryDetailsFromDB();
				String host = primaryDetails.getProperty("webserverhost");
				String port = primaryDetails.getProperty("webserverport");
				boolean isHttps = "https".equalsIgnoreCase(primaryDetails.getProperty("webprotocol")) ? true : false;
				if(host != null) {
					// The primary is always sent the full fileName. Only the local placement uses
					// the shortened rFileName.
					String[] params = {"operation=copyfile" ,"fileName="+fileName};
					con = beFailOverManager.sendRequestToRemoteServer(host, port, params, "POST", isHttps);
					con.setReadTimeout(60000);
					con.setConnectTimeout(60000);
				}
			}
			catch(Exception ioe) {
				System.err.println("Backup of database params configuration files  aborted "+ioe.getMessage());
				ioe.printStackTrace();
				return;
			}
			
			if(rFileName.startsWith("/")){
					rFileName = rFileName.substring(1,rFileName.length()); 
			}
						
			String fFlag = null;
			
			// Creates the parent folders under the APM home folder before writing, e.g. "sub" for
			// "sub/a.txt".
			if(rFileName.indexOf("/")>(-1)){
				fFlag = rFileName.substring(0,rFileName.lastIndexOf("/"));
				File dirFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, fFlag, true);
				boolean b = dirFile.mkdirs();
			}
			String userDir = ".";
			userDir = new java.io.File(userDir).getAbsolutePath();
			String str = null;
			File filename;
			// For list entries reaching outside conf, the entry's leading "../" part is reused.
			// Example: content "../lib/dir" has its last "./" at index 1, giving "../", so
			// "lib/dir/f" lands at <cwd>/conf/../lib/dir/f.
			if(content.indexOf("../") > (-1) && relativeFlag){
				int i = content.lastIndexOf("./");
				str = content.substring(0,(i + 2));
				str = str.concat(rFileName);
				filename = new File(userDir + File.separator + "conf" + File.separator + str);
			}
			else{
				filename = new File(userDir + File.separator + rFileName);
			}
			
			String normalizedRelativePath = rFileName.replace('\\', '/');
			// Decided before the download so that the old local copy can be compared with the new
			// one afterwards.
			boolean isDBCryptFile = isDBCryptPropertiesFile(normalizedRelativePath, filename);
			
			InputStream in = con.getInputStream();
			// The body goes to a sibling temp file first, so the existing file is only replaced
			// after a complete download.
			File down = new File(rFileName + "_temp");
			FileOutputStream f = null;
			try {
			f = new FileOutputStream(down);
			int totalBytes = con.getContentLength();
			int bytesRead = 0, offset = 0;
			// The buffer is sized from the response's declared content length, and the whole body
			// is held in memory before being written.
			byte[] block = new byte[totalBytes];
			while (offset < block.length) {
				bytesRead = in.read(block, offset, block.length-offset);
				if (bytesRead == -1){
					break;
				} 
				offset += bytesRead;
			}
			// A short read, where the stream ends before the declared length, discards the temp
			// file and keeps the existing local file.
			if(offset != block.length)  {
				System.out.println("Only read " + offset + " bytes; Expected " + block.length + " bytes");
				f.close();
				down.delete();
				return;
			}     
			f.write(block);
			f.flush();
			}
			finally {
				in.close();
				if(f != null) {
					f.close();
				}
			}
			if((down.exists()) && (down.length() > 0))  {                                                                             
				boolean isDBCryptChanged = false;
				if (isDBCryptFile) {
					isDBCryptChanged = isFileContentDifferent(filename, down);
					// The keystore passwords are re-encrypted when the key file changed, or when
					// no earlier rotation has been recorded. An unchanged file with the flag
					// already set is left alone.
					if (isDBCryptChanged || !isFailoverServerPasswordAlreadyModified()) {
						rotateLocalServerXmlKeystorePassword(down);
					} else {
						StartUtil.printStr("BackUpConf.getFileFromTheRemoteServer() :: Skip keystore password update as failover flag is already true");
					}
				}
				// The old file is deleted first because renameTo onto an existing file can fail on
				// some platforms.
				if(filename.exists()){
					filename.delete();
				}
				down.renameTo(filename);
			}
			else if (down.length() == 0) {
				down.delete();
			}
		} 
		catch(Exception ex) {
			System.out.println("Getting Exception while download the File FromRemoteServer. The Exception is "+ex);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the host address and web server port of the first BEFailOver row whose role is
	 * STANDBY. The result is an empty Properties object when there is no such row or the query
	 * fails.
	 */
	public Properties getStandbyDetailsFromDB(){    
		   Properties standbyDetails = new Properties();
		  
		   String selectStr = "select "+RelationalUtil.getAlias("HOSTADDRESS")+","+ RelationalUtil.getAlias("WEBSERVERPORT")+" from BEFailOver where "+ RelationalUtil.getAlias("SERVERROLE")+" = 'STANDBY'";
		   Statement stmt = null;
		   ResultSet rs = null;
		   String hostAddress = "";
		   String webServerPort = "";
		   try {
			   stmt = NmsUtil.relapi.query(selectStr, true);
			   rs = stmt.getResultSet();
			   if (rs.next()) {

				   hostAddress = rs.getString(1);
				   webServerPort = rs.getString(2);
				   standbyDetails.setProperty("webserverhost",hostAddress);
				   standbyDetails.setProperty("webserverport",webServerPort);
			   }   
			}
			catch (Exception ute) { 
				System.err.println(NmsUtil.GetString("Problem in getting the PrimaryServer details from Database. ")+ute.getMessage());
				ute.printStackTrace();
			}
			finally {
			try {
				if (rs != null){
					rs.close();
	    		}
	    		if (stmt != null){
	    			stmt.close();
	    		}
			} catch (SQLException e) {}
		   	} 

		   return standbyDetails;
	   }
	
   /**
    * Reads confbackupfiles.txt and fetches each listed path from the primary. It throws if the
    * list file is missing or any entry fails, which ends the current run's copy steps.
    */
   public void copyConfFilesFromPrimary() throws Exception {
	   File confFileList = new File(NmsUtil.AIM_ROOT+File.separator+"conf"+File.separator+"confbackupfiles.txt");
	   if(!confFileList.exists()){
		System.out.println(" confbackupfiles.txt is not available . Hence conf backup stopped." );
		throw new Exception(" confbackupfiles.txt is not available . Hence conf backup stopped." );
	  }

	  FileReader freader = new FileReader(confFileList); 
      BufferedReader in = new BufferedReader(freader);
      try {
         // Assigning the static content here is what lets getFileFromTheRemoteServer see the raw
         // entry. At end of file the loop leaves content as null.
         while ((content = in.readLine()) != null){
            content = content.trim();
            // Lines starting with # are comments and blank lines are skipped.
            if (!content.startsWith("#") && !content.equals("")) { 
							String confFileName = null; 
							// Entries starting with "../" are already relative to the working
							// directory. Everything else is taken as relative to conf, e.g.
							// "a.xml" becomes "conf/a.xml".
							if(content.startsWith("../")){
								confFileName = content; 
							}
							else{
								confFileName = "conf"+File.separator+content;
							}
							getFileFromTheRemoteServer(confFileName,"conf",false); 

							File currentFile = new File(confFileName);
							// A listed path that is a local directory has its contents fetched
							// through the listdirectory operation.
							if(currentFile.isDirectory()){
								getFilesFromDir(confFileName);
							}
            } 
         }		
	 
      }
      catch(Exception e){
         e.printStackTrace();
         throw new Exception(" BackUpConf.copyConfFilesFromPrimary() :: Error while processing the remote file. ",e);
      }
      finally { 
         if (in != null) {
            try {
               in.close();
            } 
            catch(Exception e) {
               e.printStackTrace();
            } 
         }
      }
   }
   
   

	/**
	 * Asks the primary to list rootDir and downloads each returned file relative to a root derived
	 * from the first line. Any failure, including a failed request that leaves the reader null,
	 * ends in a catch that clears continueBackUp, so no further passes are scheduled.
	 */
	private void getFilesFromDir(String rootDir){ 
		try {
			BufferedReader in = null;
			try {
				BEFailOverManager beFailOverManager = BEFailOverManager.getInstance();
				Properties primaryDetails = beFailOverManager.getPrimaryDetailsFromDB();
				String host = primaryDetails.getProperty("webserverhost");
				String port = primaryDetails.getProperty("webserverport");
				boolean isHttps = primaryDetails.getProperty("webprotocol").equalsIgnoreCase("https") ? true : false;
				if(host != null) {
					String[] params = {"operation=listdirectory" , "rootDirectory="+rootDir};
					in = new BufferedReader(new InputStreamReader(beFailOverManager.sendRequestToRemoteWebServer(host, port, params, "POST", isHttps)));
				}
			}
			catch(Exception ioe) {
				System.err.println("Backup of database params configuration files  aborted "+ioe.getMessage());
				ioe.printStackTrace();
			}
			
			try {
			ArrayList list = new ArrayList();
			String resp;
			while ((resp = in.readLine()) != null) {
				list.add(resp);
			}
			String rootDirStr = null;
			if(list.size() > 0) { 
				// The first response line only sets the root prefix, and the files start at index
				// 1. Example: "conf/sub/x" gives root "conf/sub". "../lib/x" has its last "../" at
				// 0, giving "..", so "../lib/y" is stored locally as "lib/y".
				rootDirStr = (String)list.get(0);
				rootDirStr = rootDirStr.replace('\\', '/');
				if(rootDirStr.indexOf("../") > (-1)){
					rootDirStr = rootDirStr.substring(0,(rootDirStr.lastIndexOf("../") + 2));
				}
				else{
					rootDirStr = rootDirStr.substring(0,(rootDirStr.lastIndexOf("/")));
				}
			}
                        
			for(int i = 1; i < list.size(); i++) {
				getFileFromTheRemoteServer((String)list.get(i),rootDirStr,true);
			}	
			}
			finally {
				if(in != null) {
					in.close();
				}
			}
		} 
		catch(MalformedURLException mal){
			mal.printStackTrace();
			System.err.println(NmsUtil.GetString("Invalid URL")+mal.getMessage());
			continueBackUp = false;
		}
		catch(ConnectException cfe){
			cfe.printStackTrace();
			System.err.println(NmsUtil.GetString("Connection Refused")+cfe.getMessage());
			continueBackUp = false;
		}
		catch(UnknownHostException ute){
			ute.printStackTrace();
			System.err.println(NmsUtil.GetString("Unknown Host")+ute.getMessage());
			continueBackUp = false;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.err.println("Backup of configuration files during FailOver aborted "+ex.getMessage());
			continueBackUp = false;
		}
    }

   /**
    * Has the primary pack its ML anomaly data, then downloads and unpacks it. Only the last
    * response line is kept, as the archive name. If no name comes back, the method throws and no
    * local data is touched.
    */
   public void copyMLDataFilesFromPrimary() throws Exception { 	     
	    String resp = null;
	    String mlDataFile = null;
	    String fileName = null;
	    BufferedReader in = null;
	    try {
			BEFailOverManager beFailOverManager = BEFailOverManager.getInstance();
			Properties primaryDetails = BEFailOverManager.getInstance().getPrimaryDetailsFromDB();
			String host = primaryDetails.getProperty("webserverhost");
			String port = primaryDetails.getProperty("webserverport");
			boolean isHttps = primaryDetails.getProperty("webprotocol").equalsIgnoreCase("https") ? true : false;
			if(host != null) {
				String[] params = {"operation=compressMlBasedAnomalyData"};
				in = new BufferedReader(new InputStreamReader(beFailOverManager.sendRequestToRemoteWebServer(host, port, params, "POST", isHttps)));
				while ((resp = in.readLine()) != null) {
					fileName = resp;
				}
			}
        }
        catch(Exception ioe) {
			System.err.println("Backup of database params configuration files  aborted "+ioe.getMessage());
			ioe.printStackTrace();
		}
        finally {
        	try {
        		if (in != null) {
        			in.close();
        		}
        	}
        	catch (IOException ioe) {
        		ioe.printStackTrace();
        	}
        }
        // The name must be a bare file name, with no slash, backslash or ".." segment, because it
        // is joined straight onto the backup folder path.
        if (fileName == null || hasParentSegment(fileName.replace('\\', '/')) || fileName.indexOf('/') > -1 || fileName.indexOf('\\') > -1) {
        	throw new Exception("BackUpConf.copyMLDataFilesFromPrimary() :: Invalid mldata archive name " + fileName);
        }
        mlDataFile = "mldata"+File.separator+"models"+File.separator+"backup"+File.separator+fileName;
        System.out.println("[BackUpConf] fileName:" + fileName);
        // Resets the entry left by the conf loop, where content is null at the end of the file. An
        // empty value makes the download below pick the plain path rather than the "../" branch.
        content = "";

		//First clean ml backup folder and then copy.

		String mlDataBackupDir = "mldata"+File.separator+"models"+File.separator+"backup";

		// The backup folder is emptied before the download, so only the new archive is there to
		// decompress.
		File mlBackupDirFile = new File(mlDataBackupDir);
		if(mlBackupDirFile.exists()) {
			FileUtils.cleanDirectory(mlBackupDirFile);
		}

        getFileFromTheRemoteServer(mlDataFile,"mldata",false);
        //decompress the downloaded mldata archive from the backup folder
        decompressAnomalyDataInStandby(fileName); 
   }

	/**
	 * Unpacks in two steps: gunzip name.zip.gz to name.zip inside the backup folder, then extract
	 * each zip entry into the ML failover output folder. Any error becomes a RuntimeException. The
	 * name must end in ".zip.gz", e.g. "ml.zip.gz" gives "ml.zip".
	 */
	public void decompressAnomalyDataInStandby(String gZipFileName) {
		GZIPInputStream gzIn = null;
		FileOutputStream gzOut = null;

		ZipInputStream in = null;
	    OutputStream out = null;

		String gzRelativePath = "mldata"+File.separator+"models"+File.separator+"backup"+File.separator+gZipFileName;
		String zipRelativePath = "mldata"+File.separator+"models"+File.separator+"backup"+File.separator+gZipFileName.substring(0,gZipFileName.lastIndexOf(".zip.gz"))+".zip";

		try {
			File gzSrcFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.ML_MODELS_FAILOVER_BACKUP_FOLDER, gzRelativePath, true);
			File gzDstFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.ML_MODELS_FAILOVER_BACKUP_FOLDER, zipRelativePath, true);

			gzIn = new GZIPInputStream(new FileInputStream(gzSrcFile));
			gzOut = new FileOutputStream(gzDstFile);
			byte[] buf = new byte[1024];
			int len;
			// read returns 0 or -1 only at the end of the gzip data here, so the loop copies the
			// whole stream.
			while ((len = gzIn.read(buf)) > 0) {
				gzOut.write(buf, 0, len);
			}
		}
		catch ( Exception io ) {
			throw new RuntimeException("Error while unzipping: " + io.toString());
		} 
		finally {
			try {
				if (gzIn != null) {
					gzIn.close();
				}
			}
			catch (IOException ie) {
				throw new RuntimeException("Error while closing zip: " + ie.toString());
			}
			try {
				if (gzOut != null) {
					gzOut.close();
				}
			}
			catch (IOException ie) {
				throw new RuntimeException("Error while closing zip: " + ie.toString());
			}
		}

		// The zip is opened by its relative path under the working directory, which the download
		// also used.
		try {
			in = new ZipInputStream(new BufferedInputStream ( new FileInputStream(zipRelativePath) ) );

			ZipEntry entry = null;
			byte [] b = new byte[1024];
			while ((entry = in.getNextEntry()) !=null) {
				String entryFileName = entry.getName();
				//Handle Windows - Linux mldata zip paths
				if (System.getProperty("os.name").toLowerCase().startsWith("linux")) {
					entryFileName = entryFileName.replace('\\', '/');
				}

				// Each entry name is resolved through getSecureFile against the output folder.
				File newFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.ML_MODELS_FAILOVER_OUTPUT_FOLDER, entryFileName);
				if(entry.isDirectory()) {
					if (!newFile.exists()) {
						boolean success = newFile.mkdirs();
						if (!success) {
							throw new RuntimeException("Failed to create directory: " + newFile.toString());
						}
					}
				} else {
					File parent = newFile.getParentFile();  
					if(!parent.exists()){  
						boolean success = parent.mkdirs();
						if (!success) {
							throw new RuntimeException("Failed to create directory: " + parent.toString());
						}
					}
					out = new BufferedOutputStream ( new FileOutputStream(newFile) );

					int actual_bytes = 0;
					while((actual_bytes = in.read(b)) != -1){
						out.write(b, 0, actual_bytes);
					}
					out.close();
				}
				// Each entry's stream is closed before moving on. The shared out variable is also
				// closed in finally in case an entry fails partway.
				in.closeEntry();
			}

		}
		catch (IOException io) {
			throw new RuntimeException("IOException while unzipping: " + io.toString());
		}
		catch (Exception ex) {
			throw new RuntimeException("Exception while unzipping: " + ex.getMessage());
		}
		finally { 		
			try {
				if (in != null) {
					in.close();
				}
			}
			catch (IOException ie) {
				throw new RuntimeException("Error while closing zip: " + ie.toString());
			}
			try {
				if (out != null) {
					out.close();
				}
			}
			catch (IOException ie) {
				throw new RuntimeException("Error while closing zip: " + ie.toString());
			}
			//Delete the intermediate archive files.
			new File(zipRelativePath).delete();
			// Both intermediate archives are removed whether or not extraction succeeded, leaving
			// only the extracted data.
			new File(gzRelativePath).delete();
		}
	}

	/**
	 * True only when a "/"-separated segment is exactly "..". Example: "a/../b" is true, while
	 * "a..b" and "a/.b" are false. Callers normalise backslashes to "/" before calling.
	 */
	private static boolean hasParentSegment(String path) {
		for (String segment : path.split("/")) {
			if ("..".equals(segment)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches by suffix on either the request-relative path or the resolved local path, so both
	 * placements of DB_Crypt.properties are recognised.
	 */
	private boolean isDBCryptPropertiesFile(String normalizedRelativePath, File filename) {
		String filePath = filename.getPath().replace('\\', '/');
		return normalizedRelativePath.endsWith("DB_Crypt.properties") || filePath.endsWith("DB_Crypt.properties");
	}

	/**
	 * Byte comparison of two files. A missing download counts as unchanged, and a missing local
	 * file or a different length counts as changed. Read errors are logged and reported as
	 * unchanged.
	 */
	private boolean isFileContentDifferent(File localFile, File downloadedFile) {
		if(downloadedFile == null || !downloadedFile.exists()) {
			return false;
		}
		if(localFile == null || !localFile.exists()) {
			return true;
		}
		if(localFile.length() != downloadedFile.length()) {
			return true;
		}

		InputStream localIn = null;
		InputStream remoteIn = null;
		try {
			localIn = new BufferedInputStream(new FileInputStream(localFile));
			remoteIn = new BufferedInputStream(new FileInputStream(downloadedFile));
			int localByte;
			// The lengths are already known to be equal here, so the downloaded stream cannot end
			// before the local one.
			while((localByte = localIn.read()) != -1) {
				int remoteByte = remoteIn.read();
				if(localByte != remoteByte) {
					return true;
				}
			}
			return false;
		}
		catch (Exception ex) {
			System.err.println("Exception while comparing DB_Crypt.properties files "+ex.getMessage());
			ex.printStackTrace();
		}
		finally {
			try {
				if (localIn != null) {
					localIn.close();
				}
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
			try {
				if (remoteIn != null) {
					remoteIn.close();
				}
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Reads AMCryptKey from the downloaded DB_Crypt.properties and re-encrypts the keystore
	 * passwords in the backup and live server.xml with it. The failover flag is recorded only if
	 * at least one file was rewritten.
	 */
	private void rotateLocalServerXmlKeystorePassword(File downloadedDBCryptFile) {
		try {
			byte[] remoteKey = getDBCryptKey(downloadedDBCryptFile);
			if(remoteKey == null) {
				System.err.println("DB_Crypt key is not available. Skip server.xml keystore password rotation");
				return;
			}

			File backupServerXml = new File("."+File.separator+"apache"+File.separator+"tomcat"+File.separator+"conf"+File.separator+"backup"+File.separator+"server.xml");
			File serverXml = new File("."+File.separator+"apache"+File.separator+"tomcat"+File.separator+"conf"+File.separator+"server.xml");
			boolean changed = false;
			// The update call sits on the left of ||, so both files are processed even after the
			// first reports a change.
			changed = updateKeystoreEncryptionInServerXml(backupServerXml, remoteKey) || changed;
			changed = updateKeystoreEncryptionInServerXml(serverXml, remoteKey) || changed;
			if(changed) {
				markFailoverServerPasswordModified();
			}
		}
		catch (Exception ex) {
			System.err.println("Exception while rotating server.xml keystore password "+ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Rewrites encryptedKeystorePass on each Connector that has a keystoreFile, has no plain
	 * keystorePass, and has a non-blank encrypted value. The file is written back only when at
	 * least one connector changed, and the method returns whether that happened.
	 */
	private boolean updateKeystoreEncryptionInServerXml(File xmlFile, byte[] remoteKey) {
		if(xmlFile == null || !xmlFile.exists()) {
			return false;
		}

		try {
			DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
			Document rootElement = documentBuilder.parse(xmlFile);
			NodeList connectorNodes = rootElement.getElementsByTagName("Connector");
			boolean modified = false;

			for(int i = 0; i < connectorNodes.getLength(); i++) {
				Node connectorNode = connectorNodes.item(i);
				NamedNodeMap attributeMap = connectorNode.getAttributes();
				Node keystoreFileNode = attributeMap.getNamedItem("keystoreFile");
				if(keystoreFileNode == null) {
					continue;
				}

				Node keystorePassNode = attributeMap.getNamedItem("keystorePass");
				Node encryptedNode = attributeMap.getNamedItem("encryptedKeystorePass");
				if(keystorePassNode != null) {
					continue;
				}

				String encryptedPassword = null;
				if(encryptedNode != null) {
					encryptedPassword = encryptedNode.getNodeValue();
				}
				if(encryptedPassword == null || "".equals(encryptedPassword.trim())) {
					continue;
				}

				encryptedPassword = encryptedPassword.trim();
				String reencryptedPassword = null;
				// The password is first decrypted with the current key. If that throws,
				// decryptUsingAMCryptKey is tried, and a connector that neither can read is left
				// unchanged.
				try {
					String password = AMEncryption.decrypt(encryptedPassword);
					reencryptedPassword = AMEncryption.encrypt_AES_CBC_withKey(remoteKey, password);
				}
				catch (Exception keyException) {
					keyException.printStackTrace();
					try {
						String password = AMEncryption.decryptUsingAMCryptKey(encryptedPassword);
						reencryptedPassword = AMEncryption.encrypt_AES_CBC_withKey(remoteKey, password);
					}
					catch (Exception ex) {
						ex.printStackTrace();
						continue;
					}
				}

				if(encryptedNode == null) {
					encryptedNode = connectorNode.getOwnerDocument().createAttribute("encryptedKeystorePass");
					attributeMap.setNamedItem(encryptedNode);
				}
				encryptedNode.setNodeValue(reencryptedPassword);
				modified = true;
			}

			if(!modified) {
				return false;
			}

			// The whole DOM is serialised back over the same file.
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.transform(new DOMSource(rootElement), new StreamResult(xmlFile));
			System.out.println("Rotated keystore password encryption in " + xmlFile.getPath());
			return true;
		}
		catch (Exception ex) {
			System.err.println("Exception while updating keystore password in " + xmlFile.getPath() + " : " + ex.getMessage());
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads the flag row. It returns true only for a stored value equal to "true" ignoring case. A
	 * missing row or a query error gives false, which lets a rotation run.
	 */
	private boolean isFailoverServerPasswordAlreadyModified() {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = NmsUtil.relapi.getConnection();
			pstmt = con.prepareStatement("select VALUE from AM_GLOBALCONFIG where NAME = ?");
			pstmt.setString(1, FAILOVER_SERVER_PASSWORD_MODIFIED_KEY);
			rs = pstmt.executeQuery();
			if(rs.next()) {
				String value = rs.getString("VALUE");
				return "true".equalsIgnoreCase(value);
			}
		}
		catch (Exception ex) {
			System.err.println("Exception while reading AM_GLOBALCONFIG failover key " + ex.getMessage());
			ex.printStackTrace();
		}
		finally {
			try {
				if(rs != null) {
					rs.close();
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			try {
				if(pstmt != null) {
					pstmt.close();
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Sets the flag to "true", updating the row if present and inserting it when the update
	 * touched no rows. Errors are logged, not thrown.
	 */
	private void markFailoverServerPasswordModified() {
		Connection con = null;
		PreparedStatement pstmt = null;
		PreparedStatement insertStmt = null;
		try {
			con = NmsUtil.relapi.getConnection();
			pstmt = con.prepareStatement("update AM_GLOBALCONFIG set VALUE = ? where NAME = ?");
			pstmt.setString(1, "true");
			pstmt.setString(2, FAILOVER_SERVER_PASSWORD_MODIFIED_KEY);
			int changed = pstmt.executeUpdate();
			if(changed == 0) {
				insertStmt = con.prepareStatement("insert into AM_GLOBALCONFIG (NAME, VALUE) values (?, ?)");
				insertStmt.setString(1, FAILOVER_SERVER_PASSWORD_MODIFIED_KEY);
				insertStmt.setString(2, "true");
				insertStmt.executeUpdate();
			}
			StartUtil.printStr("BackUpConf.markFailoverServerPasswordModified() :: Updated AM_GLOBALCONFIG flag");
		}
		catch (Exception ex) {
			System.err.println("Exception while updating AM_GLOBALCONFIG failover key " + ex.getMessage());
			ex.printStackTrace();
		}
		finally {
			try {
				if(pstmt != null) {
					pstmt.close();
				}
				if(insertStmt != null) {
					insertStmt.close();
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Loads the downloaded properties file and hex-decodes its trimmed AMCryptKey value through
	 * BASE16_DECODE. It returns null when the file or key is missing or blank, or when reading
	 * fails.
	 */
	private byte[] getDBCryptKey(File downloadedDBCryptFile) {
		if (downloadedDBCryptFile == null || !downloadedDBCryptFile.exists()) {
			return null;
		}
		FileInputStream fis = null;
		try {
			Properties props = new Properties();
			fis = new FileInputStream(downloadedDBCryptFile);
			props.load(fis);
			String key = props.getProperty("AMCryptKey");
			if(key == null || "".equals(key.trim())) {
				return null;
			}
			return AMEncryption.BASE16_DECODE(key.trim());
		}
		catch (Exception ex) {
			System.err.println("Exception while reading DB_Crypt.properties key "+ex.getMessage());
			ex.printStackTrace();
		}
		finally {
			try {
				if(fis != null) {
					fis.close();
				}
			}
			catch(IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return null;
	}
}
