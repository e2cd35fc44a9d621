/*
 * Probes an SSH server over SFTP and reports the result as newline-separated key=value text.
 * getSftpData times the TCP connect, then the password login plus opening of the SFTP channel. If
 * asked, it downloads and uploads one file each, timing both and working out a rate from the size.
 * It then counts the entries in the default remote directory listing. The instance fields hold one
 * run's figures and are reset at the start of each call, and the FTPMonitorDataCollector supplies
 * unit conversion, the transfer size limit and directory extraction.
 */
package com.adventnet.appmanager.server.framework.ftp;

import com.adventnet.appmanager.util.FormatUtil;
import com.sshtools.j2ssh.SftpClient;
import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.authentication.PasswordAuthenticationClient;
import com.sshtools.j2ssh.sftp.FileAttributes;
import com.sshtools.j2ssh.sftp.SftpFile;
import com.sshtools.j2ssh.transport.IgnoreHostKeyVerification;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class SFTPServiceMonitor {

	/**
	 * Output being built for the current call; error lines can be added before the final success
	 * lines, so a successful result may still carry custom_dc_error entries.
	 */
	StringBuffer ftpData;
	/**
	 * Scratch start and end stamps shared by every timed phase; they are zeroed between phases so
	 * that no stale value leaks into the next one.
	 */
	long tempStartTime;
	long tempEndTime;
	long responseTime;
	long loginTime;
	long retrieveTime;
	long storeTime;
	double fileSizeStore;
	double fileSizeRetrieve;
	long fullTransactionTimeStore;
	long fullTransactionTimeRetrieve;
	/**
	 * Despite the name, this holds size from getSizeInKB divided by seconds, rounded to two
	 * decimals.
	 */
	double bytesPerMsStore;
	double bytesPerMsRetrieve;
	/**
	 * Rounds the transfer rates to two decimals before they are parsed back into a Double.
	 */
	DecimalFormat df=new DecimalFormat("0.00");
	int noOfFiles;
	int noOfDirectories;

	FTPMonitorDataCollector ftpMonitor;

	/**
	 * The collector is only used for size conversion, the limit check and path splitting during a
	 * requested transfer, so runs with no transfers never call it.
	 */
	public SFTPServiceMonitor(FTPMonitorDataCollector monitor)
	{
		this.ftpMonitor = monitor;
	}

	/**
	 * Reads Timeout (in seconds), Target Address, Port No, User Name, Password, Download File and
	 * Upload File from prop. Any missing required key causes an exception inside the try, and the
	 * result is script_availability=1 with the exception message.
	 */
	public String getSftpData(Properties prop)
	{
		ftpData = new StringBuffer();
		tempStartTime = 0;
		tempEndTime = 0;
		responseTime = 0;
		loginTime = 0;
		retrieveTime = 0;
		storeTime = 0;
		fileSizeStore = 0;
		fileSizeRetrieve = 0;
		fullTransactionTimeStore = 0;
		fullTransactionTimeRetrieve = 0;
		bytesPerMsStore = 0;
		bytesPerMsRetrieve = 0;
		noOfFiles = 0;
		noOfDirectories = 0;
		String retrieveFile = "";
		String storeFile = "";
		// This default is always overwritten at the port parse; a missing or non-numeric Port No
		// makes parseInt throw, which the generic catch reports.
		int portNo = 22;

		SshClient ssh = new SshClient();
		try{
			String timeoutStr = (String) prop.get("Timeout");
			int timeOut = Integer.parseInt(timeoutStr.trim());

			String targetAddress = (String) prop.get("Target Address");

			portNo = Integer.parseInt((String)prop.get("Port No"));

			// The timeout property is given in seconds, but the socket timeout needs milliseconds;
			// for example, 30 becomes 30000.
			ssh.setSocketTimeout(timeOut*1000);
			tempStartTime = System.currentTimeMillis();
			ssh.connect(targetAddress,portNo,new IgnoreHostKeyVerification());
			tempEndTime = System.currentTimeMillis();
			responseTime = (tempEndTime-tempStartTime);
			tempStartTime = 0;
			tempEndTime = 0;

			String user_name = (String) prop.get("User Name");
			// A null user, the literal text "null" or a blank entry all fall back to anonymous; a
			// missing password likewise becomes a single space.
			if(user_name == null || user_name.equals("null") || user_name.trim().equals("")){
				user_name="anonymous";
			}
			String pass_word = (String) prop.get("Password");
			if(pass_word == null || pass_word.equals("null") || pass_word.trim().equals("")){
				pass_word=" ";
			}
			PasswordAuthenticationClient auth =  new PasswordAuthenticationClient();
			// The login timer starts here and stops only after openSftpClient, so loginTime covers
			// authentication and opening the SFTP subsystem together.
			tempStartTime = System.currentTimeMillis();
			auth.setUsername(user_name);
			auth.setPassword(pass_word);
			int result = ssh.authenticate(auth);

			// Codes 2 and 3 both report failure and return early. A result other than 2, 3 or 4
			// matches no branch and falls through to the success output with loginTime 0, with
			// both transfers shown as N.A. because the flags are still empty.
			if(result==2)  // authentication failed
			{
				ftpData.append("script_availability=1\n"); // No I18N
				ftpData.append("script_message="+FormatUtil.getString("am.ftp.authentication.failed")); // No I18N
				ssh.disconnect();
				return ftpData.toString(); 
			}
			else if(result==3) // authentication only partially done
			{
				ftpData.append("script_availability=1\n");   // No I18N
				ftpData.append("script_message="+FormatUtil.getString("am.ftp.authentication.failed")); // No I18N
				ssh.disconnect();
				return ftpData.toString(); 
			}
			else if(result==4)  // authentication complete
			{
				SftpClient sftp = ssh.openSftpClient();
				tempEndTime = System.currentTimeMillis();
				loginTime = (tempEndTime-tempStartTime);
				tempStartTime = 0;
				tempEndTime = 0;

				retrieveFile = (String) prop.get("Download File");
				// The match is exact and case-sensitive; a missing Download File key throws a
				// NullPointerException, which the generic catch reports as a failure.
				if(retrieveFile.equals("yes")){ // No I18N
					//**************** DOWNLOADING THE FILE ***********//
					System.out.println("SFTP Download Starting..."); // No I18N
					String remoteSrcFileName = (String) prop.get("Remote Source File Name");

					String localDestFileName = (String) prop.get("Local Destination File Name");
					FileAttributes temp_attr = null;
					try {
						// On an IOException temp_attr stays null, so the not-exist branch below
						// also runs and the same error lines are added a second time.
						temp_attr = sftp.stat(remoteSrcFileName);
					} catch (IOException ie) {
						ie.printStackTrace();
						System.out.println("Error:SFTP - " + FormatUtil.getString("am.ftp.remotesrcfile.notexist")); // No I18N
						ftpData.append("custom_dc_error_code=error\n"); // No I18N
						ftpData.append("custom_dc_error_message=" + FormatUtil.getString("am.ftp.remotesrcfile.notexist") + "\n"); // No I18N
						retrieveFile = "no";
					}
					if(temp_attr!=null && temp_attr.isFile()) //if file exists
					{	
						long tempSize = temp_attr.getSize().longValue();
						System.out.println("SFTP Remote Source File Size  : "+remoteSrcFileName); // No I18N
						System.out.println("SFTP Remote Source File Size in Bytes  : "+tempSize); // No I18N
						double tempSizeRetrMB = ftpMonitor.getSizeInMB(tempSize);
						if(ftpMonitor.isWithinTransferLimit(tempSize))
						{
							String tempFileDir = ftpMonitor.getFilePath(localDestFileName);
							System.out.println("SFTP The Local Destination File directory  : "+tempFileDir); // No I18N
							// When getFilePath returns the name unchanged, the current working
							// directory "." is checked instead of a parent directory.
							File tempfile = new File(tempFileDir.equals(localDestFileName) ? "." : tempFileDir);
							if(tempfile.exists())
							{
								tempStartTime = System.currentTimeMillis(); 
								sftp.get(remoteSrcFileName,localDestFileName);
								tempEndTime = System.currentTimeMillis();
								fileSizeRetrieve = ftpMonitor.getSizeInKB(tempSize);
								retrieveTime = (tempEndTime-tempStartTime);
								double tempr = fileSizeRetrieve;
								// A zero duration leaves the raw size as the rate, which avoids
								// dividing by zero; otherwise, for example, 512.0 over 250 ms
								// gives 512/0.25 = 2048.0.
								if(retrieveTime>0){
									tempr = (fileSizeRetrieve/((double)retrieveTime/1000));
								}
								bytesPerMsRetrieve = new Double(df.format(tempr));
							}
							else{
								System.out.println("Error:SFTP - " + FormatUtil.getString("am.ftp.localdestfile.notexist")); // No I18N
								ftpData.append("custom_dc_error_code=error\n"); // No I18N
								ftpData.append("custom_dc_error_message=" + FormatUtil.getString("am.ftp.localdestfile.notexist") + "\n"); // No I18N
								retrieveFile = "no";
							}
						}
						else
						{
							System.out.println("Error:SFTP - " + FormatUtil.getString("am.ftp.downloadfile.size.exceed") + tempSizeRetrMB + FormatUtil.getString("am.ftp.megabyte.unit")); // No I18N
							ftpData.append("custom_dc_error_code=error\n"); // No I18N
							ftpData.append("custom_dc_error_message=" + FormatUtil.getString("am.ftp.downloadfile.size.exceed") + tempSizeRetrMB + FormatUtil.getString("am.ftp.megabyte.unit") + "\n"); // No I18N
							retrieveFile = "no";
						}
					}
					else{
						System.out.println("Error:SFTP - " + FormatUtil.getString("am.ftp.remotesrcfile.notexist")); // No I18N
						ftpData.append("custom_dc_error_code=error\n"); // No I18N
						ftpData.append("custom_dc_error_message=" + FormatUtil.getString("am.ftp.remotesrcfile.notexist") + "\n"); // No I18N
						retrieveFile = "no";
					}
				}

				// Clears the stamps left by the download so that the upload timing starts clean.
				tempStartTime = 0;
				tempEndTime = 0;
				storeFile = (String) prop.get("Upload File");
				if(storeFile.equals("yes")){ // No I18N
					//*************** UPLOADING THE FILE *********//
					System.out.println("SFTP Upload Starting..."); // No I18N
					String localSrcFileName = (String) prop.get("Local Source File Name");
					String remoteDestFileName = (String) prop.get("Remote Destination File Name");
					File localFile = new File(localSrcFileName);
					if(localFile.exists())
					{
						long tempSize = localFile.length();
						System.out.println("SFTP Local Source File  : "+localSrcFileName); // No I18N
						System.out.println("SFTP Local Source File size in bytes  : "+tempSize); // No I18N
						double tempSizeStorMB = ftpMonitor.getSizeInMB(tempSize);
						if(ftpMonitor.isWithinTransferLimit(tempSize))
						{
							String tempFileDir = ftpMonitor.getFilePath(remoteDestFileName);
							System.out.println("SFTP Remote Destinatiion File Directory  : "+tempFileDir); // No I18N
							// Listing the remote destination directory stands in as the existence
							// check; an IOException leaves rFile null, and the upload is then
							// skipped with an error.
							List rFile = null;
							try{
								rFile = sftp.ls(tempFileDir);
							}catch(IOException ie){
								ie.printStackTrace();
							}
							if(rFile != null){
								tempStartTime = System.currentTimeMillis();
								sftp.put(localSrcFileName,remoteDestFileName);
								tempEndTime = System.currentTimeMillis();
								fileSizeStore = ftpMonitor.getSizeInKB(tempSize);
								storeTime = (tempEndTime-tempStartTime);
								double tempt = fileSizeStore;
								// Same rate rule as the download: for example, 1024.0 stored in
								// 500 ms gives 1024/0.5 = 2048.0, and a zero duration keeps the
								// size itself.
								if(storeTime>0){
									tempt = (fileSizeStore/((double)storeTime/1000));
								}
								bytesPerMsStore = new Double(df.format(tempt));
							}
							else{
								System.out.println("Error:SFTP - " + FormatUtil.getString("am.ftp.remotedestfile.notexist")); // No I18N
								ftpData.append("custom_dc_error_code=error\n"); // No I18N
								ftpData.append("custom_dc_error_message=" + FormatUtil.getString("am.ftp.remotedestfile.notexist") + "\n"); // No I18N
								storeFile = "no";
							}
						}
						else
						{
							System.out.println("Error:SFTP - " + FormatUtil.getString("am.ftp.uploadfile.size.exceed") + tempSizeStorMB + FormatUtil.getString("am.ftp.megabyte.unit")); // No I18N
							ftpData.append("custom_dc_error_code=error\n"); // No I18N
							ftpData.append("custom_dc_error_message=" + FormatUtil.getString("am.ftp.uploadfile.size.exceed") + tempSizeStorMB + FormatUtil.getString("am.ftp.megabyte.unit") + "\n"); // No I18N
							storeFile = "no";
						}
					}
					else
					{
						System.out.println("Error:SFTP - " + FormatUtil.getString("am.ftp.localsrcfile.notexist")); // No I18N
						ftpData.append("custom_dc_error_code=error\n"); // No I18N
						ftpData.append("custom_dc_error_message=" + FormatUtil.getString("am.ftp.localsrcfile.notexist") + "\n"); // No I18N
						storeFile = "no";
					}
				}

				// Lists the session's current remote directory; entries that are neither regular
				// files nor directories are counted in neither total.
				List list = sftp.ls();
				Iterator i = list.iterator();
				while(i.hasNext()){
					SftpFile file = (SftpFile)i.next();
					if(file.isFile())
						noOfFiles++;
					else if(file.isDirectory())
						noOfDirectories++;
				}

				//quiting all servers 
				sftp.quit();
				// The session is closed only on the fully authenticated path here; the
				// early-return branches disconnect on their own.
				ssh.disconnect();
			}

		} catch(UnknownHostException uhe) {//For Unknown Host
			uhe.printStackTrace();
			ftpData.append("script_availability=1\n"); // No I18N
			ftpData.append("script_message=" + FormatUtil.getString("am.ftp.unknownhost") + uhe.getMessage()); // No I18N
            return ftpData.toString();
        }catch(Exception exc){
			exc.printStackTrace();
			// The failure may occur before the connection is established, so the disconnect is
			// only tried when a session is open.
			if(ssh.isConnected()){
				ssh.disconnect();
			}
			ftpData.append("script_availability=1\n"); // No I18N
			ftpData.append("script_message=" + exc.getMessage()); // No I18N
			return ftpData.toString();
		}

		// Full transaction time adds connect, login and transfer times; for example, 40 + 120 +
		// 300 = 460 ms. An omitted or failed transfer leaves its time at 0.
		fullTransactionTimeRetrieve = responseTime+loginTime+retrieveTime;
		fullTransactionTimeStore = responseTime+loginTime+storeTime;
		// The script response time counts connect and login only, without either transfer.
		long scriptResTime = responseTime+loginTime;

		//appending the data to StringBuffer
		ftpData.append("script_availability=0\n"); // No I18N
		ftpData.append("script_responsetime="+scriptResTime+"\n"); // No I18N
		ftpData.append("connectTime="+responseTime+"\n"); // No I18N
		ftpData.append("loginTime="+loginTime+"\n"); // No I18N
		// Only an exact "yes" that survived every check prints numbers; transfers that were not
		// requested or that failed (reset to "no") print N.A. in all four fields.
		if(retrieveFile.equals("yes")){ // No I18N
			ftpData.append("retrieveTime="+retrieveTime+"\n"); // No I18N
			ftpData.append("bytesPerMsRetrieve="+bytesPerMsRetrieve+"\n"); // No I18N
			ftpData.append("fileSizeRetrieve="+fileSizeRetrieve+"\n"); // No I18N
			ftpData.append("fullTransactionTimeRetrieve="+fullTransactionTimeRetrieve+"\n"); // No I18N
		}
		else{
			ftpData.append("retrieveTime=N.A.\n"); // No I18N
			ftpData.append("bytesPerMsRetrieve=N.A.\n"); // No I18N
			ftpData.append("fileSizeRetrieve=N.A.\n"); // No I18N
			ftpData.append("fullTransactionTimeRetrieve=N.A.\n"); // No I18N
		}
		if(storeFile.equals("yes")){ // No I18N
			ftpData.append("storeTime="+storeTime+"\n"); // No I18N
			ftpData.append("bytesPerMsStore="+bytesPerMsStore+"\n"); // No I18N
			ftpData.append("fileSizeStore="+fileSizeStore+"\n"); // No I18N
			ftpData.append("fullTransactionTimeStore="+fullTransactionTimeStore+"\n"); // No I18N
		}
		else{
			ftpData.append("storeTime=N.A.\n"); // No I18N
			ftpData.append("bytesPerMsStore=N.A.\n"); // No I18N
			ftpData.append("fileSizeStore=N.A.\n"); // No I18N
			ftpData.append("fullTransactionTimeStore=N.A.\n"); // No I18N
		}
		ftpData.append("noOfFiles="+noOfFiles+"\n"); // No I18N
		ftpData.append("noOfDirectories="+noOfDirectories+"\n"); // No I18N

		return ftpData.toString();
	}
}
