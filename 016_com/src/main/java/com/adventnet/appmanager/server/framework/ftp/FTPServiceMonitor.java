/*
 * Runs one timed FTP check against a server and reports it as newline-separated key=value text.
 * getFtpData connects and logs in, timing each step. It then optionally downloads and/or uploads a
 * file, after the collector's size-limit and path checks. Finally it counts the files and
 * directories in the remote working directory. Timings, sizes and counts live in instance fields
 * that each call resets, so one instance should not run two checks at the same time. A connection,
 * login or unexpected failure returns early with script_availability=1; a failed transfer only
 * adds custom_dc_error lines and reports that transfer's metrics as N.A.
 */
package com.adventnet.appmanager.server.framework.ftp;

import com.adventnet.appmanager.util.FormatUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Properties;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPListParseEngine;

public class FTPServiceMonitor{
   
    StringBuffer ftpData;
    /**
     * Millisecond timings shared by the steps of getFtpData; the temp start and end pair is reused
     * for each timed step and zeroed between steps.
     */
    long tempStartTime,tempEndTime,responseTime,loginTime,retrieveTime,storeTime,fullTransactionTimeStore,fullTransactionTimeRetrieve;
    /**
     * Transfer sizes and rates; the rates are size divided by seconds, not per millisecond as the
     * names suggest.
     */
    double fileSizeStore,fileSizeRetrieve,bytesPerMsStore,bytesPerMsRetrieve;
    DecimalFormat df = new DecimalFormat("0.00");
    int noOfFiles,noOfDirectories;
    /**
     * Supplies the transfer size limit, the directory part of a path and the size unit conversions
     * used below.
     */
    FTPMonitorDataCollector ftpMonitor;

    public FTPServiceMonitor(FTPMonitorDataCollector monitor){
        this.ftpMonitor = monitor;
    }

    /**
     * Reads the check settings from prop by their display-style keys and returns the report text;
     * a required key that is absent ends in the generic catch with availability 1.
     */
    public String getFtpData(Properties prop){

        // Reset every result field so values from a previous call never leak into this report.
        ftpData = new StringBuffer();
        tempStartTime=0;
        tempEndTime=0;
        responseTime=0;
        loginTime=0;
        retrieveTime=0;
        storeTime=0;
        fileSizeStore=0;
        fileSizeRetrieve=0;
        fullTransactionTimeStore=0;
        fullTransactionTimeRetrieve=0;
        bytesPerMsStore=0;
        bytesPerMsRetrieve=0;
        noOfFiles=0;
        noOfDirectories=0;

        String retrieveFile = "", storeFile = "";

        FileOutputStream fos=null;
        FileInputStream fis=null;

        FTPClient f=new FTPClient();
        try{
      
            String timeoutStr = ((String) prop.get("Timeout"));
            // Timeout is given in seconds; 30 becomes a 30000 ms connect timeout.
            int timeOut = Integer.parseInt(timeoutStr.trim());
            f.setConnectTimeout(timeOut*1000);
            // Lets commons-net accept a data connection from a host other than the control
            // connection's host.
            f.setRemoteVerificationEnabled(false);

            tempStartTime=System.currentTimeMillis();
            f.connect((String) prop.get("Target Address"),Integer.parseInt((String)prop.get("Port No")));
            System.out.println("FTP connected successfully.");
            tempEndTime=System.currentTimeMillis();
            responseTime=tempEndTime-tempStartTime;
            tempStartTime=0;
            tempEndTime=0;

            String user_name = ((String) prop.get("User Name"));
            // A blank value or the literal text "null" falls back to anonymous login.
            if( user_name == null || user_name.equals("null") || (user_name.trim()).equals("") ) user_name="anonymous";
            String pass_word = ((String) prop.get("Password"));
            // Blank passwords are sent as a single space rather than an empty string.
            if( pass_word == null || pass_word.equals("null") || (pass_word.trim()).equals("") ) pass_word=" ";
 
            tempStartTime=System.currentTimeMillis();
            boolean ftpConnected=f.login(user_name, pass_word);
            // A rejected login stops the check here; the finally block still disconnects.
            if(!ftpConnected){
                ftpData.append("script_availability=1\n");
                ftpData.append("script_message="+ FormatUtil.getString("am.ftp.authentication.failed"));
                return ftpData.toString();
            }
            System.out.println("FTP login successfully.");
      
            tempEndTime=System.currentTimeMillis();
            loginTime=tempEndTime-tempStartTime;

            // Binary mode keeps transferred bytes unchanged, so the local and remote sizes match.
            f.setFileType(FTP.BINARY_FILE_TYPE);

            tempStartTime=0;
            tempEndTime=0;

            retrieveFile = (String) prop.get("Download File");
            // Only the exact value "yes" enables the download; a missing key throws and lands in
            // the generic catch.
            if(retrieveFile.equals("yes"))
            {
                System.out.println("FTP Download Starting...");
                String remoteSrcFileName = (String) prop.get("Remote Source File Name");
                String localDestFileName = (String) prop.get("Local Destination File Name");

                // The size of the first listed entry stands for the remote file's size; an empty
                // listing is reported as a missing remote file.
                FTPFile[] temp_file = f.listFiles(remoteSrcFileName);
                if(temp_file.length>0){
                    long tempSize = temp_file[0].getSize();
                    System.out.println("FTP Remote Source File  : "+ remoteSrcFileName);
                    System.out.println("FTP Remote Source File size in Bytes  : "+ tempSize);

                    if(ftpMonitor.isWithinTransferLimit(tempSize)){
                                                        
                        String tempFileDir = ftpMonitor.getFilePath(localDestFileName);
                        System.out.println("FTP Local Desitnation File Directory  : "+ tempFileDir); 
                        // When the collector returns the name unchanged, the check falls back to
                        // the current working directory.
                        File tempfile = new File(tempFileDir.equals(localDestFileName) ? "." : tempFileDir);
                        if(tempfile.exists()){
                            tempStartTime=System.currentTimeMillis();
                            fos = new FileOutputStream(new File(localDestFileName));
                            boolean test = f.retrieveFile(remoteSrcFileName,fos);
                            tempEndTime=System.currentTimeMillis();
                            // A failed retrieve still records timings, but setting retrieveFile to
                            // "no" makes the report print N.A. for them.
                            if(!test) { System.out.println("Error:FTP - "+FormatUtil.getString("am.ftp.filedownload.terminated")); ftpData.append("custom_dc_error_code=error\n");ftpData.append("custom_dc_error_message="+FormatUtil.getString("am.ftp.filedownload.terminated")+"\n");retrieveFile = "no";}
                            fileSizeRetrieve = ftpMonitor.getSizeInKB(tempSize);
                            retrieveTime=tempEndTime-tempStartTime;//ftp retrive file time
                            double tempr = fileSizeRetrieve;
                            // Rate is size over seconds: 512 from getSizeInKB over 2000 ms gives
                            // 512 / 2.0 = 256. A zero elapsed time leaves the rate equal to the
                            // size, avoiding a division by zero.
                            if(retrieveTime > 0 ) tempr = (fileSizeRetrieve / (new Double(retrieveTime).doubleValue()/1000)) ;
                            bytesPerMsRetrieve = tempr;
                        }else{ System.out.println("Error:FTP - "+FormatUtil.getString("am.ftp.localdestfile.notexist")); ftpData.append("custom_dc_error_code=error\n");ftpData.append("custom_dc_error_message="+FormatUtil.getString("am.ftp.localdestfile.notexist")+"\n"); retrieveFile = "no";}
                            
                     }else{ 
                            // A failure while building the size-exceeded message is only printed,
                            // so the check goes on to the upload.
                            try{
                                double tempSizeRetrMB = ftpMonitor.getSizeInMB(tempSize);
                                System.out.println("Error:FTP - "+FormatUtil.getString("am.ftp.downloadfile.size.exceed")+tempSizeRetrMB+FormatUtil.getString("am.ftp.megabyte.unit"));
                                ftpData.append("custom_dc_error_code=error\n");
                                ftpData.append("custom_dc_error_message="+FormatUtil.getString("am.ftp.downloadfile.size.exceed")+df.format(tempSizeRetrMB)+FormatUtil.getString("am.ftp.megabyte.unit")+"\n");
                                retrieveFile = "no";
                            }catch(Exception ex){
                             ex.printStackTrace();
                            } 
                    }

                   }else{System.out.println("Error:FTP - "+FormatUtil.getString("am.ftp.remotesrcfile.notexist")); ftpData.append("custom_dc_error_code=error\n");ftpData.append("custom_dc_error_message="+FormatUtil.getString("am.ftp.remotesrcfile.notexist")+"\n"); retrieveFile = "no";}
            }

            tempStartTime=0;
            tempEndTime=0;
            storeFile = (String) prop.get("Upload File");
            // Same exact "yes" rule as the download; this runs whatever the download's outcome.
            if(storeFile.equals("yes"))
            {
                System.out.println("FTP Upload Starting...");
                String localSrcFileName = (String)prop.get("Local Source File Name");
                String remoteDestFileName = (String)prop.get("Remote Destination File Name");
                File localFile = new File(localSrcFileName);
                if(localFile.exists()){
                    long tempSize = localFile.length();
                    System.out.println("FTP Local Source File  : "+ localSrcFileName);
                    System.out.println("FTP Local Source File size in Bytes  : "+ tempSize);

                    if(ftpMonitor.isWithinTransferLimit(tempSize)){

                       String tempFileDir = ftpMonitor.getFilePath(remoteDestFileName);
                       System.out.println("FTP Remote Destination File Directory  : "+ tempFileDir); 
                       // A null from listNames means the directory listing could not be obtained;
                       // an empty directory gives an empty array and passes.
                       String[] sFile = f.listNames(tempFileDir);
                       if(sFile !=null){
                           tempStartTime=System.currentTimeMillis();
                           fis = new FileInputStream(new File(localSrcFileName));
                           // The stream is opened after the start time is taken, so opening the
                           // local file counts toward storeTime.
                           boolean test = f.storeFile(remoteDestFileName,fis);
                           tempEndTime=System.currentTimeMillis();
                           if(!test) { System.out.println("Error:FTP - "+FormatUtil.getString("am.ftp.fileupload.terminated")); ftpData.append("custom_dc_error_code=error\n");ftpData.append("custom_dc_error_message="+FormatUtil.getString("am.ftp.fileupload.terminated")+"\n"); storeFile = "no";}
                           fileSizeStore = ftpMonitor.getSizeInKB(tempSize);
                           storeTime=tempEndTime-tempStartTime;//ftp store file time
                           double tempt = fileSizeStore;
                           // Same size-over-seconds rate as the download: 1024 over 4000 ms gives
                           // 256.
                           if(storeTime > 0 ) tempt = (fileSizeStore / (new Double(storeTime).doubleValue()/1000)) ;
                            bytesPerMsStore = tempt;
                       }else{System.out.println("Error:FTP - "+FormatUtil.getString("am.ftp.remotedestfile.notexist")); ftpData.append("custom_dc_error_code=error\n");ftpData.append("custom_dc_error_message="+FormatUtil.getString("am.ftp.remotedestfile.notexist")+"\n");storeFile = "no";}
                     }else{
                            double tempSizeStorMB = ftpMonitor.getSizeInMB(tempSize);
                            System.out.println("Error:FTP - "+FormatUtil.getString("am.ftp.uploadfile.size.exceed")+tempSizeStorMB+FormatUtil.getString("am.ftp.megabyte.unit"));
                            ftpData.append("custom_dc_error_code=error\n");
                            ftpData.append("custom_dc_error_message="+FormatUtil.getString("am.ftp.uploadfile.size.exceed")+df.format(tempSizeStorMB)+FormatUtil.getString("am.ftp.megabyte.unit")+"\n");
                            storeFile = "no";
                     }
                 }else{System.out.println("Error:FTP - "+FormatUtil.getString("am.ftp.localsrcfile.notexist")); ftpData.append("custom_dc_error_code=error\n");ftpData.append("custom_dc_error_message="+FormatUtil.getString("am.ftp.localsrcfile.notexist")+"\n");storeFile = "no";}

            }

            // A null path lists the server's current working directory; entries are parsed 100 at
            // a time to bound memory.
            FTPListParseEngine engine = f.initiateListParsing(null);

            while (engine.hasNext())
            {
                FTPFile[] files = engine.getNext(100);
                for(int i = 0;i<files.length;i++){
                    // Entries that are neither files nor directories, such as links, are counted
                    // in neither total.
                    if(files[i].isFile()){
                       noOfFiles++;
                    }  

                    if(files[i].isDirectory()){
                       noOfDirectories++;
                    }
                }
                             
            }
            f.disconnect();

        }catch(UnknownHostException uhe){
            uhe.printStackTrace();
            ftpData.append("script_availability=1\n");
            ftpData.append("script_message="+FormatUtil.getString("am.ftp.unknownhost")+uhe.getMessage());
            return ftpData.toString();
        }catch(Exception exc){
            exc.printStackTrace();
            ftpData.append("script_availability=1\n");
            ftpData.append("script_message="+exc.getMessage());
            return ftpData.toString();
        }finally{
            try{
                if(fos!= null) fos.close();
                if(fis!=null) fis.close();
                if(f.isConnected()) f.disconnect();
               }catch(Exception exc){
                exc.printStackTrace();
              }
           }

           // Each full transaction time adds connect and login to that transfer: 120 + 80 + 2000
           // gives 2200 ms.
           fullTransactionTimeRetrieve = responseTime+loginTime+retrieveTime;
           fullTransactionTimeStore = responseTime+loginTime+storeTime;
           // The overall response time covers only connect and login, never the transfers.
           long scriptResTime=responseTime+loginTime;

           ftpData.append("script_availability=0\n");
           ftpData.append("script_responsetime="+scriptResTime+"\n");
           ftpData.append("connectTime="+responseTime+"\n");
           ftpData.append("loginTime="+loginTime+"\n");
           // Numbers are printed only if the download was requested and succeeded; otherwise each
           // retrieve key reads N.A.
           if(retrieveFile.equals("yes")){
               ftpData.append("retrieveTime="+retrieveTime+"\n");
               ftpData.append("bytesPerMsRetrieve="+bytesPerMsRetrieve+"\n");
               ftpData.append("fileSizeRetrieve="+fileSizeRetrieve+"\n");
               ftpData.append("fullTransactionTimeRetrieve="+fullTransactionTimeRetrieve+"\n");
           }else{
               ftpData.append("retrieveTime=N.A.\n");
               ftpData.append("bytesPerMsRetrieve=N.A.\n");
               ftpData.append("fileSizeRetrieve=N.A.\n");
               ftpData.append("fullTransactionTimeRetrieve=N.A.\n");
           }
           // The upload keys follow the same rule, using storeFile.
           if(storeFile.equals("yes")){
               ftpData.append("storeTime="+storeTime+"\n");
               ftpData.append("bytesPerMsStore="+bytesPerMsStore+"\n");
               ftpData.append("fileSizeStore="+fileSizeStore+"\n");
               ftpData.append("fullTransactionTimeStore="+fullTransactionTimeStore+"\n");
           }else{
               ftpData.append("storeTime=N.A.\n");
               ftpData.append("bytesPerMsStore=N.A.\n");
               ftpData.append("fileSizeStore=N.A.\n");
               ftpData.append("fullTransactionTimeStore=N.A.\n");
           }
           // The counts stay 0 if the listing returned nothing, and are still reported.
           ftpData.append("noOfFiles="+noOfFiles+"\n");
           ftpData.append("noOfDirectories="+noOfDirectories+"\n");

           return ftpData.toString();
        }
   }
