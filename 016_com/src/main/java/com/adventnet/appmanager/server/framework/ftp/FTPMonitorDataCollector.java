/*
 * Checks and collects data for an FTP or SFTP monitor. callMain reads the "Is Secured" property
 * and hands the properties to SFTPServiceMonitor or FTPServiceMonitor, passing this collector to
 * them. CheckAuthentication tests a configuration: it validates the timeout and port, logs in over
 * SSH or plain FTP, and can run a test download and a test upload. It reports the outcome as
 * Properties holding "authentication" and, on failure, "error". Both transfer paths share the byte
 * limit held in fileTransferLimit, and use the size and path helpers at the end of the class.
 */
package com.adventnet.appmanager.server.framework.ftp;

import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.sshtools.j2ssh.SftpClient;
import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolState;
import com.sshtools.j2ssh.authentication.PasswordAuthenticationClient;
import com.sshtools.j2ssh.sftp.FileAttributes;
import com.sshtools.j2ssh.transport.IgnoreHostKeyVerification;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Properties;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class FTPMonitorDataCollector implements CustomDCInf {

    /**
     * Holds the string built by the most recent callMain; each call replaces it.
     */
    String ftpData;

    /**
     * Formats megabyte figures to two decimals, e.g. 15.5 becomes "15.50". Only the download-size
     * error messages use it.
     */
    DecimalFormat df = new DecimalFormat("0.00");

    /**
     * The configured transfer limit in megabytes, read once when the instance is created.
     */
    int fileSizelimit = AMAutomaticPortChanger.getFtpFileSize();

    /**
     * The limit in bytes. The 1024L operands make the product a long, so a 4096 MB limit gives
     * 4294967296 instead of overflowing int; a 10 MB limit gives 10485760.
     */
    long fileTransferLimit = fileSizelimit * 1024L * 1024L;

    /**
     * Expects "Is Secured" to be present. Only the exact value "yes" selects SFTP; any other
     * value, including "Yes", falls through to plain FTP.
     */
    public String callMain(Properties prop) {
        ftpData = new String();
        String  isSecured = (String) prop.get("Is Secured");
        if (isSecured.equals("yes")) 
        {
           SFTPServiceMonitor ftp = new SFTPServiceMonitor(this);
           ftpData = ftp.getSftpData(prop);
        } 
        else 
        {
           FTPServiceMonitor ftp = new FTPServiceMonitor(this);
           ftpData = ftp.getFtpData(prop);
        }
       
        return ftpData.toString();
    }
    
    /**
     * Every path that returns puts "authentication" as "passed" or "failed", and every failure
     * also puts a readable "error". Early returns still run the finally block, which closes any
     * open streams and sessions.
     */
    public Properties CheckAuthentication(Properties props) {
        String isSecure = "";
        Properties toRet = new Properties();
        boolean ftpConnected = false;
        int timeOut = 5;                                  //Default timeout for connect is 5 seconds
        String timeoutStr = "";
        String port_no = "";
        double tempSizeStorMB = 0;
        double tempSizeRetrMB = 0;
        FileOutputStream fos = null;
        FileInputStream fis = null;
        SshClient ssh = null;
        FTPClient f = null;
        try {
            isSecure = (String) props.get("Is Secured");
            timeoutStr = (String) props.get("Timeout");
            port_no = (String) props.get("Port No");
            // A missing or non-numeric timeout stops here with a failure, and the raw value is
            // appended to the message. The catch also covers the NullPointerException a missing
            // key would raise, so the default of 5 is replaced or never reached.
            try {
                timeOut = Integer.parseInt(timeoutStr.trim());
            } catch (Exception err) {
                toRet.put("authentication", "failed");
                toRet.put("error", FormatUtil.getString("am.webclient.ftp.errormessage.notnumeric")+ timeoutStr);
                return toRet;
            }
            // The port is only checked to be numeric here; the value is parsed again from the
            // properties when connecting.
            try {
                Integer.parseInt(port_no.trim());
            } catch (Exception ex) {
                toRet.put("authentication", "failed");
                toRet.put("error", FormatUtil.getString("am.webclient.ftp.errormessage.notnumeric")+port_no);
                return toRet;
            }

            String user_name = (String) props.get("User Name");
            // A blank user name, or the literal text "null" coming from a form, falls back to
            // anonymous login.
            if (user_name == null || user_name.equals("null") || user_name.trim().equals("")) {
                user_name = "anonymous";
            }

            String pass_word = (String) props.get("Password");
            if (pass_word == null || pass_word.equals("null") || pass_word.trim().equals("")) {
                // A blank password becomes a single space rather than an empty string.
                pass_word = " ";
            }

            // These "yes"/"no" flags and file names are read only after login succeeds. They must
            // be present whenever the matching transfer flag is "yes".
            String retrieveFile = (String) props.get("Download File");
            String storeFile = (String) props.get("Upload File");
            String remoteSrcFileName = (String) props.get("Remote Source File Name");
            String localDestFileName = (String) props.get("Local Destination File Name");
            String localSrcFileName = (String) props.get("Local Source File Name");
            String remoteDestFileName = (String) props.get("Remote Destination File Name");

            System.out.println("IsSecure  : "+isSecure);
            if (isSecure.equals("yes")) {
                ssh = new SshClient();
                // The timeout is given in seconds and set in milliseconds, e.g. 5 becomes 5000.
                ssh.setSocketTimeout(timeOut * 1000);

                ssh.connect((String) props.get("Target Address"), Integer.parseInt((String) props.get("Port No")), new IgnoreHostKeyVerification());

                PasswordAuthenticationClient auth = new PasswordAuthenticationClient();
                auth.setUsername(user_name);
                auth.setPassword(pass_word);
                int result = ssh.authenticate(auth);
                // Only a COMPLETE authentication state counts as success; any other state goes to
                // the failure branch.
                if (result == AuthenticationProtocolState.COMPLETE) {
                    // Set before the transfers run. A later transfer failure overwrites it with
                    // "failed", since put replaces the value under the same key.
                    toRet.put("authentication", "passed");
                    SftpClient sftp = ssh.openSftpClient();

                    if (retrieveFile.equals("yes")) {
                        System.out.println("SFTP Download Starting...");
                        FileAttributes temp_attr = null;
                        try {
                            // stat throws IOException when the remote path does not exist, which
                            // is reported with the same message as a missing file.
                            temp_attr = sftp.stat(remoteSrcFileName);
                        } catch (IOException ie) {
                            ie.printStackTrace();
                            toRet.put("authentication", "failed");
                            toRet.put("error", FormatUtil.getString("am.ftp.remotesrcfile.notexist"));
                            return toRet;
                        }

                        // Directories are rejected as well, because only a regular file can be
                        // downloaded.
                        if (temp_attr == null || !temp_attr.isFile()) {
                            toRet.put("authentication", "failed");
                            toRet.put("error", FormatUtil.getString("am.ftp.remotesrcfile.notexist"));
                            return toRet;
                        } else {
                            long tempSize = (temp_attr.getSize()).longValue();
                            System.out.println("SFTP Remote Source File Size  : "+remoteSrcFileName);
                            System.out.println("SFTP Remote Source File Size in Bytes  : "+tempSize);
                            // The size is checked before anything is transferred. A 15728640-byte
                            // file is reported as "15.00" megabytes.
                            if (!isWithinTransferLimit(tempSize)) {
                                tempSizeRetrMB = getSizeInMB(tempSize);
                                toRet.put("authentication", "failed");
                                toRet.put("error", FormatUtil.getString("am.ftp.downloadfile.size.exceed")+df.format(tempSizeRetrMB)+FormatUtil.getString("am.ftp.megabyte.unit"));
                                return toRet;
                            }
                            String tempFileDir = getFilePath(localDestFileName);
                            System.out.println("SFTP The Local Destination File directory  : "+tempFileDir);
                            // When the destination has no separator, getFilePath returns it
                            // unchanged, so a bare name like "a.txt" is checked against the
                            // current directory ".". For "C:\tmp\a.txt" the directory "C:\tmp\" is
                            // checked.
                            File tempfile = new File(tempFileDir.equals(localDestFileName) ? "." : tempFileDir);
                            if (!tempfile.exists()) {
                                toRet.put("authentication", "failed");
                                toRet.put("error", FormatUtil.getString("am.ftp.localdestfile.notexist"));
                                return toRet;
                            }
                            try {
                                sftp.get(remoteSrcFileName, localDestFileName);
                            } catch (IOException ie) {
                                ie.printStackTrace();
                                toRet.put("authentication", "failed");
                                toRet.put("error", ie.getMessage());
                                return toRet;
                            }
                        }
                    }

                    // When both transfers are selected, the upload runs after the download. A
                    // failed download has already returned, so the upload is never attempted.
                    if (storeFile.equals("yes")) {
                        System.out.println("SFTP Upload Starting...");
                        File localFile = new File(localSrcFileName);
                        if (localFile.exists()) {
                            long tempSize = localFile.length();
                            System.out.println("SFTP Local Source File  : "+localSrcFileName);
                            System.out.println("SFTP Local Source File size in bytes  : "+tempSize);
                            if (isWithinTransferLimit(tempSize)) {
                                String tempFileDir = getFilePath(remoteDestFileName);
                                System.out.println("SFTP Remote Destinatiion File Directory  : "+tempFileDir);
                                List rFile = null;
                                try {
                                    // Listing the destination directory is how its existence is
                                    // confirmed; an IOException is reported as a missing remote
                                    // destination.
                                    rFile = sftp.ls(tempFileDir);
                                } catch (IOException ie) {
                                    ie.printStackTrace();
                                    toRet.put("authentication", "failed");
                                    toRet.put("error", FormatUtil.getString("am.ftp.remotedestfile.notexist"));
                                    return toRet;
                                }
                                if (rFile != null) {
                                    try {
                                        sftp.put(localSrcFileName, remoteDestFileName);
                                    } catch (IOException ie) {
                                        ie.printStackTrace();
                                        toRet.put("authentication", "failed");
                                        toRet.put("error", ie.getMessage());
                                        return toRet;
                                    }
                                } else {
                                    toRet.put("authentication", "failed");
                                    toRet.put("error", FormatUtil.getString("am.ftp.remotedestfile.notexist"));
                                    return toRet;
                                }
                            } else {
                                tempSizeStorMB = getSizeInMB(tempSize);
                                toRet.put("authentication", "failed");
                                // Here the megabyte value is concatenated directly rather than
                                // through df, so it shows full double precision.
                                toRet.put("error", FormatUtil.getString("am.ftp.uploadfile.size.exceed")+tempSizeStorMB+FormatUtil.getString("am.ftp.megabyte.unit"));
                                return toRet;
                            }
                        } else {
                            toRet.put("authentication", "failed");
                            toRet.put("error", FormatUtil.getString("am.ftp.localsrcfile.notexist"));
                            return toRet;
                        }
                    }
                } else {
                    toRet.put("authentication", "failed");
                    toRet.put("error", FormatUtil.getString("am.ftp.authentication.failed"));
                    return toRet;
                }
            } else {
                f = new FTPClient();
                f.setConnectTimeout(timeOut * 1000);
                // Reuses the same "Port No" text validated above, parsed again for the connect
                // call.
                f.connect((String) props.get("Target Address"), Integer.parseInt((String) props.get("Port No")));
                System.out.println("FTP connected successfully.");
                // login returns false when the server rejects the credentials. The same flag tells
                // the finally block whether a logout is needed.
                ftpConnected = f.login(user_name, pass_word);
                if (ftpConnected) {
                    System.out.println("FTP login successfully.");
                    toRet.put("authentication", "passed");
                    // Binary mode transfers the bytes unchanged, so the local and remote sizes
                    // compared against the limit match.
                    f.setFileType(FTP.BINARY_FILE_TYPE);
                    if (retrieveFile.equals("yes")) {
                        
                        System.out.println("FTP Download Starting...");
                        // An empty listing is taken to mean the remote file is missing. When
                        // entries are returned, the first one's size is used.
                        FTPFile[] temp_file = f.listFiles(remoteSrcFileName);
                        if (temp_file.length > 0) {
                            long tempSize = temp_file[0].getSize();
                            System.out.println("FTP Remote Source File  : "+remoteSrcFileName);
                            System.out.println("FTP Remote Source File size in Bytes  : "+tempSize);
                            if (!isWithinTransferLimit(tempSize)) {
                                tempSizeRetrMB = getSizeInMB(tempSize);
                                toRet.put("authentication", "failed");
                                toRet.put("error", FormatUtil.getString("am.ftp.downloadfile.size.exceed")+df.format(tempSizeRetrMB)+FormatUtil.getString("am.ftp.megabyte.unit"));
                                return toRet;

                            }
                            String tempFileDir = getFilePath(localDestFileName);
                            System.out.println("FTP Local Desitnation File Directory  : "+tempFileDir);
                            File tempfile = new File(tempFileDir.equals(localDestFileName) ? "." : tempFileDir);
                            if (tempfile.exists()) {
                                // Creates or truncates the local file only after every check has
                                // passed; the finally block closes the stream.
                                fos = new FileOutputStream(new File(localDestFileName));
                                // A false result means the server did not finish the transfer,
                                // even though no exception was raised.
                                boolean test = f.retrieveFile(remoteSrcFileName, fos);
                                if (!test) {
                                    toRet.put("authentication", "failed");
                                    toRet.put("error", FormatUtil.getString("am.ftp.filedownload.terminated"));
                                    return toRet;
                                }
                            } else {
                                
                                toRet.put("authentication", "failed");
                                toRet.put("error", FormatUtil.getString("am.ftp.localdestfile.notexist"));
                                return toRet;
                            }
                        } else {
                            
                            toRet.put("authentication", "failed");
                            toRet.put("error", FormatUtil.getString("am.ftp.remotesrcfile.notexist"));
                            return toRet;
                        }
                    }
                    if (storeFile.equals("yes")) {
                        System.out.println("FTP Upload Starting...");
                        File localFile = new File(localSrcFileName);
                        if (localFile.exists()) {
                            long tempSize = localFile.length();
                            System.out.println("FTP Local Source File  : "+localSrcFileName);
                            System.out.println("FTP Local Source File size in Bytes  : "+tempSize);

                            if (isWithinTransferLimit(tempSize)) {
                                String tempFileDir = getFilePath(remoteDestFileName);
                                System.out.println("FTP Remote Destination File Directory  : "+tempFileDir);
                                // A null name list is treated as a missing or unreadable
                                // destination directory.
                                String[] sFile = f.listNames(tempFileDir);
                                if (sFile != null) {
                                    fis = new FileInputStream(new File(localSrcFileName));
                                    // Unlike the other failures, a false store result does not
                                    // return. Execution reaches the final return with "failed" and
                                    // the message already set.
                                    boolean test = f.storeFile(remoteDestFileName, fis);
                                    if (!test) {
                                        toRet.put("authentication", "failed");
                                        toRet.put("error", FormatUtil.getString("am.ftp.fileupload.terminated"));
                                    }
                                } else {
                                    toRet.put("authentication", "failed");
                                    toRet.put("error", FormatUtil.getString("am.ftp.remotedestfile.notexist"));
                                    return toRet;
                                }
                            } else {
                                tempSizeStorMB = getSizeInMB(tempSize);
                                toRet.put("authentication", "failed");
                                toRet.put("error", FormatUtil.getString("am.ftp.uploadfile.size.exceed")+tempSizeStorMB+FormatUtil.getString("am.ftp.megabyte.unit"));
                                return toRet;
                            }
                        } else {
                            toRet.put("authentication", "failed");
                            toRet.put("error", FormatUtil.getString("am.ftp.localsrcfile.notexist"));
                            return toRet;
                        }
                    }
                } else {
                    toRet.put("authentication", "failed");
                    toRet.put("error", FormatUtil.getString("am.ftp.authentication.failed"));
                    return toRet;
                }
            }

        } catch (UnknownHostException uhe) {
            uhe.printStackTrace();
            toRet.put("authentication", "failed");
            toRet.put("error", FormatUtil.getString("am.ftp.unknownhost")+uhe.getMessage());
        } catch (Exception exc) {
            exc.printStackTrace();
            toRet.put("authentication", "failed");
            toRet.put("error", exc.getMessage());
        } finally {
                // Streams are closed before the sessions end. Each cleanup step has its own try,
                // so one failure does not skip the steps after it.
                try{
                    if(fos != null){ fos.close(); }
                    if(fis != null){ fis.close(); }
                }catch(Exception exc){exc.printStackTrace();}
                try{
                    if(ssh != null){ ssh.disconnect(); }
                }catch(Exception exc){exc.printStackTrace();}
                try{
                    // Logout is sent only after a successful FTP login. The FTP client is
                    // disconnected below whenever it is still connected.
                    if(ftpConnected){ f.logout(); }
                }catch(Exception exc){exc.printStackTrace();}
                try{
                    if(f != null && f.isConnected()){ f.disconnect(); }
                }catch(Exception exc){exc.printStackTrace();}
        }
        return toRet;
    }

    /**
     * The limit is inclusive. With a 10 MB limit, 10485760 bytes passes and 10485761 fails.
     */
    public boolean isWithinTransferLimit(long bytes) {
        boolean toRet = false;
        if (bytes <= fileTransferLimit) {
            toRet = true;
        }
        return toRet;
    }

    /**
     * Divides by 1024 * 1024, so 5242880 bytes gives 5.0.
     */
    public double getSizeInMB(long bytes) {
        double megaBytes = bytes / 1048576.0;
        return megaBytes;
    }

    /**
     * Uses binary kilobytes, so 2048 bytes gives 2.0.
     */
    public double getSizeInKB(long bytes) {
        double kBytes = bytes / 1024.0;
        return kBytes;
    }

    /**
     * Returns the directory part of a path with its trailing separator kept, e.g. "/home/u/a.txt"
     * gives "/home/u/". Backslashes are checked first, so "C:\x/y.txt" gives "C:\". With no
     * separator the input comes back unchanged, and callers test for that by comparing with
     * equals.
     */
    public String getFilePath(String fileWithPath) {
        String tempDir = fileWithPath;
        if (fileWithPath.lastIndexOf("\\") != -1) {
            tempDir = fileWithPath.substring(0, fileWithPath.lastIndexOf("\\") + 1);
        } else if (fileWithPath.lastIndexOf("/") != -1) {
            tempDir = fileWithPath.substring(0, fileWithPath.lastIndexOf("/") + 1);
        }
        return tempDir;
    }
}
