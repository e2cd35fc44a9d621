package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.io.File;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import javax.mail.AuthenticationFailedException;

import org.apache.commons.lang3.StringEscapeUtils;

public class AMActionExecuter {
    
    /**
     * True only when now lies strictly between today's start and end times, in the default time
     * zone. Seconds are zeroed but milliseconds stay from the current clock. With 9:00 to 17:30,
     * noon gives true. A window that crosses midnight, such as 22:00 to 06:00, always gives false.
     */
    public static boolean checkTimeWithinBusinessHour(int startHour, int startMinute, int endHour, int endMinute)
    {
        Date date1 = new Date();
        date1.setHours(startHour);
        date1.setMinutes(startMinute);
        date1.setSeconds(0);
        Date date2 = new Date();
        date2.setHours(endHour);
        date2.setMinutes(endMinute);
        date2.setSeconds(0);
        long time1 = date1.getTime();
        long time2 = date2.getTime();
        long currentTime = System.currentTimeMillis();
        if ((currentTime > time1) && (currentTime < time2))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static Hashtable sendEMail(int actionID, String message, Hashtable result, String myhtmlmsg, String alertMsg, HashMap servergraph) throws SQLException, Exception {
        return sendEMail(actionID, message,result,myhtmlmsg,alertMsg,servergraph,null,null);
    }
    /**
     * Sends the email action stored under actionID and reports through result: "success" is "true"
     * or "false", and "message" holds an error text. If no row matches, result comes back with
     * neither key set.
     */
    public static Hashtable sendEMail(int actionID, String message, Hashtable result, String myhtmlmsg, String alertMsg, HashMap servergraph,ArrayList<String> fileList,HashMap<String,String> fileVsName) throws SQLException, Exception {
        String query = "select FROMADDRESS frmaddr, TOADDRESS toaddr, SUBJECT subj, MESSAGE mess, MAILFORMAT mailfmt, APPENDMESSAGE appendmsg from AM_EMAILACTION where ID=" + actionID;

        ResultSet res1 = null;
        try {
            res1 = AMConnectionPool.executeQueryStmt(query);
            // A null list is replaced so the debug links below can be added. A caller's list is
            // appended to in place.
            if(fileList == null){
                fileList= new ArrayList<String>();
            }
            if (res1.next()) {
            String fromAddress=res1.getString("frmaddr");
            String toAddress=res1.getString("toaddr");
            String subject=res1.getString("subj");
            int mailformat=res1.getInt("mailfmt");
            boolean appendmessage = res1.getBoolean("appendmsg");
            // The alert text joins the subject only when the action's append flag is set.
            if (alertMsg != null && appendmessage) {
                    subject += " - " + alertMsg;
            }
            String mess=res1.getString("mess");
            String ccAddress="";
            AMLog.logActionInfo("FAULT -->Sending Mail");
            // The HTML body starts as the stored message and stays that way unless appending with
            // an HTML template.
            String htmlMess=res1.getString("mess");
            if (appendmessage){
            if (message !=null) {
                    mess = FormatUtil.findReplace(message,"~userinfo~",mess);
            }
            if (myhtmlmsg !=null) {
                    // Reads the column again rather than using mess, which the line above may
                    // already have merged into the plain-text template.
                    htmlMess= FormatUtil.findReplace(myhtmlmsg,"~userinfo~",res1.getString("mess"));
                    // Any ~userinfo~ still left after the first pass becomes " - Not Provided - ".
                    htmlMess=FormatUtil.findReplace(htmlMess,"~userinfo~", " - Not Provided - ");
                }
            }
            // Dollar tags are filled after the template merge, so tags in the caller's template
            // are replaced too.
            if(result.get("replacevalues")!=null){
                mess=FaultUtil.replaceAllDollarTags(mess, (HashMap)result.get("replacevalues"));
                htmlMess=FaultUtil.replaceAllDollarTags(htmlMess, (HashMap)result.get("replacevalues"));
                subject=FaultUtil.replaceAllDollarTags(subject, (HashMap)result.get("replacevalues"));

            }
            if(mailformat==1){
                mess=replaceBr(mess);
                mess=FormatUtil.findAndReplaceHTMLTags(mess);
                // Entities are decoded only after tag stripping, so an escaped "&lt;b&gt;" ends up
                // as the literal text "<b>" instead of being removed.
                mess=StringEscapeUtils.unescapeHtml4(mess);
            }
             String debugFileURI = null;
             if(mess != null) {
                // Linked debug pages from these three folders are attached only when the file
                // exists.
                fileList.addAll(getAllDebugFileLink(mess, "/Debug-Info/Server/",".html"));
                fileList.addAll(getAllDebugFileLink(mess, "/Debug-Info/AS400/",".html"));
                fileList.addAll(getAllDebugFileLink(mess, "/Debug-Info/MSSQL/",".html"));
             }
            String returnVal = null;
            SmtpMailer mailer = null;
            try {
                 mailer=new SmtpMailer(fromAddress, toAddress,ccAddress,subject);
                 // A graph takes precedence, and any attachments are then not sent.
                 if(servergraph != null) {
                     returnVal = mailer.sendMessage(mess, null,true,htmlMess,mailformat,null,null,servergraph);
                 } else if (fileList.size() > 0) {
                     returnVal = mailer.sendMessage(mess, null, true, htmlMess, mailformat, null, fileList, fileVsName,null);
                 } else {
                     returnVal = mailer.sendMessage(mess, null,true,htmlMess,mailformat,null);
                 }
                 // A null return from sendMessage means the mail went out. Any other value is the
                 // error text shown to the user.
                 if (returnVal == null) {
                    result.put("success", "true");
                } else {
                    result.put("success", "false");
                    result.put("message", returnVal);
                }
            } catch (java.io.IOException ioex) {
                result.put("success", "false");
                result.put("message", ioex.getMessage());
            } catch (javax.mail.MessagingException mex) {
                result.put("success", "false");
                mex.printStackTrace();
                // Walks the chained exceptions. Each recognized kind overwrites "message", so the
                // last match in the chain is the one reported.
                Exception ex = mex;
                do {
                    if (ex instanceof javax.mail.SendFailedException) {
                        javax.mail.SendFailedException sfex = (javax.mail.SendFailedException) ex;
                        javax.mail.Address[] invalid = sfex.getInvalidAddresses();
                        if (invalid != null) {
                            AMLog.logActionInfo("MAIL : Invalid Addresses ... ");
                            if (invalid != null) {
                                for (int i = 0; i < invalid.length; i++) {
                                    AMLog.logActionInfo("MAIL : Invalid addresses are ... " + invalid[i]);
                                    result.put("message", FormatUtil.getString("am.webclient.testaction.frommailinvalid"));
                                }

                            }
                        }
                        javax.mail.Address[] validUnsent = sfex.getValidUnsentAddresses();
                        if (validUnsent != null) {
                            AMLog.logActionInfo("MAIL :  Valid Unsent Addresses");
                            if (validUnsent != null) {
                                for (int i = 0; i < validUnsent.length; i++) {
                                    AMLog.logActionInfo("MAIL Unsent Addresses are ..." + validUnsent[i]);
                                    result.put("message", FormatUtil.getString("am.webclient.testaction.mailunsent") + validUnsent[i]);
                                }
                            }
                        }
                        javax.mail.Address[] validSent = sfex.getValidSentAddresses();
                        if (validSent != null) {
                            AMLog.logActionInfo("MAIL : Valid Sent Addresses");
                            if (validSent != null) {
                                for (int i = 0; i < validSent.length; i++) {
                                    AMLog.logActionInfo("MAIL : Valid Sent addresses are..." + validSent[i]);
                                    result.put("message", FormatUtil.getString("am.webclient.testaction.mailunsent")+ validUnsent[i]);
                                }
                            }
                        }

                    } else if (ex instanceof AuthenticationFailedException) {
                        AMLog.logActionInfo("MAIL : Authentication failed in SMTP server");
                        result.put("message", FormatUtil.getString("am.webclient.testaction.mailauthfailed"));
                    } else if (ex instanceof UnknownHostException) {
                        AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available");
                        result.put("message", FormatUtil.getString("am.webclient.testaction.mailsmtpna"));
                    } else if (ex instanceof ConnectException) {
                        AMLog.logActionInfo("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running");
                        result.put("message", FormatUtil.getString("am.webclient.testaction.invalidsmtp"));
                    } else if (ex instanceof NoRouteToHostException || ex instanceof SocketException) {
                        AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable");
                        result.put("message", FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));
                    }
                } while ((ex = ((javax.mail.MessagingException) ex).getNextException()) != null);
            }
            mailer.close();
           }
        }finally{
            // The result set is closed even when a query or send step throws.
            AMConnectionPool.closeResultSet(res1);
        }
        return result;
    }

    /**
     * actionIds is a comma-separated list of action ids. Only the addresses of all rows are
     * combined. Sender, subject, format and body come from the first row returned, and with no
     * ORDER BY the database decides which row that is. With no rows every field stays empty.
     */
    public static Hashtable sendConsolidatedEMail(String actionIds, String message, Hashtable result, String myhtmlmsg, String alertMsg, HashMap servergraph) throws SQLException, Exception {
        String query = "select FROMADDRESS frmaddr, TOADDRESS toaddr, SUBJECT subj, MESSAGE mess, MAILFORMAT mailfmt, APPENDMESSAGE appendmsg from AM_EMAILACTION where ID in ("+toIdList(actionIds)+")";
        ResultSet res1 = AMConnectionPool.executeQueryStmt(query);
        String fromAddress="";
        String toAddress="";
        String subject="";
        int mailformat=0;
        boolean appendmessage=false;
        String mess="";
        String htmlMess="";
        String ccAddress="";
        if (res1.next()) {
            fromAddress=res1.getString("frmaddr");
            toAddress=res1.getString("toaddr");
            subject=res1.getString("subj");
            mailformat=res1.getInt("mailfmt");
            appendmessage = res1.getBoolean("appendmsg");
            mess=res1.getString("mess");
            htmlMess=res1.getString("mess");
        }
        // Recipient lists are joined with commas, so "a@x" and "b@y" give "a@x,b@y". Duplicates
        // are kept.
        while(res1.next()){
            toAddress+=","+res1.getString("toaddr");
        }
        if (alertMsg != null && appendmessage) {
                subject += " - " + alertMsg;
        }
        AMLog.logActionInfo("FAULT -->Sending Consolidated Mail");
        if (appendmessage) {
            if (myhtmlmsg !=null) {
            // This must run before mess is rewritten below, so the HTML body takes the stored text
            // and not the merged plain-text message.
            htmlMess= FormatUtil.findReplace(myhtmlmsg,"~userinfo~",mess);
            htmlMess=FormatUtil.findReplace(htmlMess,"~userinfo~", " - Not Provided - ");
            }
            if (message !=null) {
                    mess = FormatUtil.findReplace(message,"~userinfo~",mess);
            }
        }
        // This path does no format-1 conversion and attaches no debug files, unlike sendEMail.
        if(result.get("replacevalues")!=null){
            mess=FaultUtil.replaceAllDollarTags(mess, (HashMap)result.get("replacevalues"));
            htmlMess=FaultUtil.replaceAllDollarTags(htmlMess, (HashMap)result.get("replacevalues"));
            subject=FaultUtil.replaceAllDollarTags(subject, (HashMap)result.get("replacevalues"));
        }
        String returnVal = null;
        SmtpMailer mailer = null;
        try {
            mailer=new SmtpMailer(fromAddress, toAddress,ccAddress,subject);
            if(servergraph !=null){
                 returnVal = mailer.sendMessage(mess, null,true,htmlMess,mailformat,null,null,servergraph);
            } else {
                returnVal = mailer.sendMessage(mess, null,true,htmlMess,mailformat,null);
            }
            if (returnVal == null) {
                result.put("success", "true");
            } else {
                result.put("success", "false");
                result.put("message", returnVal);
            }
        } catch (java.io.IOException ioex) {
            result.put("success", "false");
            result.put("message", ioex.getMessage());
        } catch (javax.mail.MessagingException mex) {
            result.put("success", "false");
            mex.printStackTrace();
            Exception ex = mex;
            do {
                if (ex instanceof javax.mail.SendFailedException) {
                    javax.mail.SendFailedException sfex = (javax.mail.SendFailedException) ex;
                    javax.mail.Address[] invalid = sfex.getInvalidAddresses();
                    if (invalid != null) {
                        AMLog.logActionInfo("MAIL : Invalid Addresses ... ");
                        if (invalid != null) {
                            for (int i = 0; i < invalid.length; i++) {
                                AMLog.logActionInfo("MAIL : Invalid addresses are ... " + invalid[i]);
                                result.put("message", FormatUtil.getString("am.webclient.testaction.frommailinvalid"));
                            }

                        }
                    }
                    javax.mail.Address[] validUnsent = sfex.getValidUnsentAddresses();
                    if (validUnsent != null) {
                        AMLog.logActionInfo("MAIL :  Valid Unsent Addresses");
                        if (validUnsent != null) {
                            for (int i = 0; i < validUnsent.length; i++) {
                                AMLog.logActionInfo("MAIL Unsent Addresses are ..." + validUnsent[i]);
                                result.put("message", FormatUtil.getString("am.webclient.testaction.mailunsent") + validUnsent[i]);
                            }
                        }
                    }
                    javax.mail.Address[] validSent = sfex.getValidSentAddresses();
                    if (validSent != null) {
                        AMLog.logActionInfo("MAIL : Valid Sent Addresses");
                        if (validSent != null) {
                            for (int i = 0; i < validSent.length; i++) {
                                AMLog.logActionInfo("MAIL : Valid Sent addresses are..." + validSent[i]);
                                result.put("message", FormatUtil.getString("am.webclient.testaction.mailunsent")+ validUnsent[i]);
                            }
                        }
                    }

                } else if (ex instanceof AuthenticationFailedException) {
                    AMLog.logActionInfo("MAIL : Authentication failed in SMTP server");
                    result.put("message", FormatUtil.getString("am.webclient.testaction.mailauthfailed"));
                } else if (ex instanceof UnknownHostException) {
                    AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available");
                    result.put("message", FormatUtil.getString("am.webclient.testaction.mailsmtpna"));
                } else if (ex instanceof ConnectException) {
                    AMLog.logActionInfo("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running");
                    result.put("message", FormatUtil.getString("am.webclient.testaction.invalidsmtp"));
                } else if (ex instanceof NoRouteToHostException || ex instanceof SocketException) {
                    AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable");
                    result.put("message", FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));
                }
            } while ((ex = ((javax.mail.MessagingException) ex).getNextException()) != null);
        } finally {
            // Closing here covers every exit. A failure to close is only logged, so it does not
            // hide the send result.
            AMConnectionPool.closeResultSet(res1);
            try {
                if(mailer != null) {
                    mailer.close();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Sends the SMS action stored under actionID through an SMTP server. Every exception is caught
     * and logged here, so a caller may get result back without a "success" key.
     */
    private static Hashtable sendSMS(int actionID, String message, Hashtable result) throws SQLException, Exception {
        String query = "select FROMADDRESS frmaddr, TOADDRESS toaddr, MESSAGE mess, APPENDMESSAGE appendmsg from AM_SMSACTION where ID=" + actionID;

        ResultSet res2 = null;
        try {
            res2 = AMConnectionPool.executeQueryStmt(query);
            if (res2.next()) {
            String fromAddress=res2.getString("frmaddr");
            String toAddress=res2.getString("toaddr");
            String msg=res2.getString("mess");
            // The append flag is read as an int, and only the value 1 counts as true.
            boolean appendmessage = res2.getInt("appendmsg") == 1 ? true : false;
            if (message != null && appendmessage) {
                msg += "\n" + message;
            }
            AMLog.logActionInfo("FAULT -->Sending SMS");
            String smsMailServerId = DBUtil.getGlobalConfigValue("SMSMailServer") ;
            // An empty setting falls back to mail server id 1. A non-numeric value throws at
            // parseInt and ends up in the catch below.
            if ("".equals(smsMailServerId)) {
                smsMailServerId = "1";
            } 
            SmtpMailer mailer=new SmtpMailer(fromAddress, toAddress,"","",Integer.parseInt(smsMailServerId),false);
            if(result.get("replacevalues")!=null){
                msg=FaultUtil.replaceAllDollarTags(msg, (HashMap)result.get("replacevalues"));
            }
           // Entities are decoded after tag replacement, so escaped text inside the replaced
           // values is decoded as well.
           msg=StringEscapeUtils.unescapeHtml4(msg);
            try {
                String returnVal = mailer.sendSMSMessage(msg, null,null);
                if (returnVal == null) {
                    result.put("success", "true");
                } else {
                    result.put("success", "false");
                    result.put("message", returnVal);
                }
            } catch (java.io.IOException ioex) {
                result.put("success", "false");
                result.put("message", ioex.getMessage());
            } catch (javax.mail.MessagingException mex) {
                result.put("success", "false");
                mex.printStackTrace();
                Exception ex = mex;
                do {
                    if (ex instanceof javax.mail.SendFailedException) {
                        javax.mail.SendFailedException sfex = (javax.mail.SendFailedException) ex;
                        javax.mail.Address[] invalid = sfex.getInvalidAddresses();
                        if (invalid != null) {
                            AMLog.logActionInfo("MAIL : Invalid Addresses ... ");
                            if (invalid != null) {
                                for (int i = 0; i < invalid.length; i++) {
                                    AMLog.logActionInfo("MAIL : Invalid addresses are ... " + invalid[i]);
                                    result.put("message", FormatUtil.getString("am.webclient.testaction.mailinvalid") + invalid[i]);
                                }

                            }
                        }
                        javax.mail.Address[] validUnsent = sfex.getValidUnsentAddresses();
                        if (validUnsent != null) {
                            AMLog.logActionInfo("MAIL :  Valid Unsent Addresses");
                            if (validUnsent != null) {
                                for (int i = 0; i < validUnsent.length; i++) {
                                    AMLog.logActionInfo("MAIL Unsent Addresses are ..." + validUnsent[i]);
                                    result.put("message", FormatUtil.getString("am.webclient.testaction.mailunsent") + validUnsent[i]);
                                }
                            }
                        }
                        javax.mail.Address[] validSent = sfex.getValidSentAddresses();
                        if (validSent != null) {
                            AMLog.logActionInfo("MAIL : Valid Sent Addresses");
                            if (validSent != null) {
                                for (int i = 0; i < validSent.length; i++) {
                                    AMLog.logActionInfo("MAIL : Valid Sent addresses are..." + validSent[i]);
                                    result.put("message", FormatUtil.getString("am.webclient.testaction.mailunsent")+ validUnsent[i]);
                                }
                            }
                        }

                    } else if (ex instanceof AuthenticationFailedException) {
                        AMLog.logActionInfo("MAIL : Authentication failed in SMTP server");
                        result.put("message", FormatUtil.getString("am.webclient.testaction.mailauthfailed"));
                    } else if (ex instanceof UnknownHostException) {
                        AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available");
                        result.put("message", FormatUtil.getString("am.webclient.testaction.mailsmtpna"));
                    } else if (ex instanceof ConnectException) {
                        AMLog.logActionInfo("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running");
                        result.put("message", FormatUtil.getString("am.webclient.testaction.invalidsmtp"));
                    } else if (ex instanceof NoRouteToHostException || ex instanceof SocketException) {
                        AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable");
                        result.put("message", FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));
                    }
                } while ((ex = ((javax.mail.MessagingException) ex).getNextException()) != null);
            }
            mailer.close();
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(res2);
        }
        return result;
    }
    
    /**
     * Collects absolute paths of existing files under the debug-info folder that the message links
     * to, with no duplicates. Any failure yields the entries found so far, or an empty list.
     */
    private static ArrayList<String> getAllDebugFileLink(String message,String debugInfoPath,String fileType) {
        ArrayList<String> filesList = new ArrayList<String>();
        try {
            String[] messageArr = message.split(fileType);
            for(String eachItem : messageArr) {
                try {
               if(eachItem.contains(debugInfoPath)) {
                  String path = eachItem.substring(eachItem.indexOf(debugInfoPath));
                   if (path != null) {
                       if(System.getProperty("os.name").toLowerCase().contains("windows")) {
                            path = path.replace("/", "\\");
                        }
                        // Decoding runs after the slash swap, so an encoded name such as
                        // "my%20page" becomes "my page" before the file lookup.
                        path = java.net.URLDecoder.decode(path, "UTF-8");
                       File htmlFile = new File(System.getProperty("webnms.rootdir") + path + fileType);
                       // Files whose canonical path falls outside DEBUG_INFO_FOLDER are skipped,
                       // so ".." segments in a decoded link cannot reach other files.
                       if (htmlFile.getCanonicalPath().startsWith(AMSecurityUtil.AMFolders.DEBUG_INFO_FOLDER.getCanonicalPath())) {
                           if(htmlFile.exists() && !filesList.contains(htmlFile.getAbsolutePath())){
                                filesList.add(htmlFile.getAbsolutePath());
                            }
                       }
                   } 
               }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        
        return filesList;
    }

    /**
     * Rebuilds the comma-separated ids from parsed ints, so only integers reach the IN clause. For
     * example " 3, 7" gives "3,7". An empty or non-numeric id throws NumberFormatException.
     */
    private static String toIdList(String ids) {
        StringBuilder idList = new StringBuilder();
        for (String id : ids.split(",")) {
            if (idList.length() > 0) {
                idList.append(',');
            }
            idList.append(Integer.parseInt(id.trim()));
        }
        return idList.toString();
    }

    private static Hashtable executeProgram(int actionID, Hashtable result)throws SQLException, Exception {
        return executeProgram(actionID, null, result);
    }
}
