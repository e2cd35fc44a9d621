package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.JobList;
import com.ibm.as400.access.MessageQueue;
import com.ibm.as400.access.QueuedMessage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads job counts and message queue entries from one AS400 into the caller's map and returns that
 * same map. Every public method ends by disconnecting all services of the AS400 object it was
 * given, even when collection fails.
 */
public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants {
    ArrayList<String> toinsertbat = null;


    /**
     * Counts active jobs for each of eight job types and stores them in data. A count whose query
     * fails stays 0, so 0 can mean either no jobs or a failed query.
     */
    public Map<String,Object> jobCounts(AS400 as400, Map<String,Object> data){

        //Counts for job status
        try {
            int Autostartc=0,Batchc=0,Interactivec=0,Subsystemc=0,Spoolrdrc=0,Systemc=0,Spoolwrtc=0,Scpfsysc=0;
            // Each type has its own try, so one failed query does not stop the others.
            try {
                long t2 = System.currentTimeMillis();
               JobList joblist=new JobList(as400);
                joblist.clearJobSelectionCriteria();		
              // criteria 5, 6 and 7 are job status flags, criterion 4 is the job type
              joblist.addJobSelectionCriteria(5, Boolean.TRUE);
				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
				// The type code in each block must match the counter it fills and the log text
				// next to it.
				joblist.addJobSelectionCriteria(4, "B");
                Batchc=joblist.getLength();
                joblist.close();
                long tj = System.currentTimeMillis() - t2;
                AMLog.info("AS400 DataCollector : Time taken to get batch jobs count running currently " + tj + " ms");
            } catch (Exception exp) {exp.printStackTrace();
                AMLog.debug("AS400 DataCollector : Problem while getting Batch jobs count for AS400 server : " +
                        data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + exp.getMessage());
            }

            try {
                long t2 = System.currentTimeMillis();
             JobList joblist=new JobList(as400);
          
                joblist.clearJobSelectionCriteria();		
	              joblist.addJobSelectionCriteria(5, Boolean.TRUE);
					joblist.addJobSelectionCriteria(6, Boolean.FALSE);
					joblist.addJobSelectionCriteria(7, Boolean.FALSE);
					joblist.addJobSelectionCriteria(4, "M");
                Subsystemc=joblist.getLength();
                joblist.close();
                long tj = System.currentTimeMillis() - t2;
                AMLog.info("AS400 DataCollector : Time taken to get subsystem jobs count running currently " + tj + " ms");
            } catch (Exception exp) {exp.printStackTrace();
            	AMLog.debug("AS400 DataCollector : Problem while getting Subsystem jobs count for AS400 server : " +
                        data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + exp.getMessage());
            }

            try {
                long t2 = System.currentTimeMillis();
   JobList joblist=new JobList(as400);
   joblist.clearJobSelectionCriteria();		
   joblist.addJobSelectionCriteria(5, Boolean.TRUE);
	joblist.addJobSelectionCriteria(6, Boolean.FALSE);
	joblist.addJobSelectionCriteria(7, Boolean.FALSE);
	joblist.addJobSelectionCriteria(4, "I");
                Interactivec=joblist.getLength();
                joblist.close();
                long tj = System.currentTimeMillis() - t2;
                AMLog.info("AS400 DataCollector : Time taken to get Interactive jobs count running currently " + tj + " ms");
            } catch (Exception exp) {exp.printStackTrace();
                AMLog.debug("AS400 DataCollector : Problem while getting Interactive jobs count for AS400 server : " +
                        data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + exp.getMessage());
            }

            try {
                long t2 = System.currentTimeMillis();
               JobList joblist=new JobList(as400);
          joblist.clearJobSelectionCriteria();		
	              joblist.addJobSelectionCriteria(5, Boolean.TRUE);
					joblist.addJobSelectionCriteria(6, Boolean.FALSE);
					joblist.addJobSelectionCriteria(7, Boolean.FALSE);
					joblist.addJobSelectionCriteria(4, "A");
                Autostartc=joblist.getLength();
                joblist.close();
                long tj = System.currentTimeMillis() - t2;
                AMLog.info("AS400 DataCollector : Time taken to get Autostart jobs count running currently " + tj + " ms");
            } catch (Exception exp) {exp.printStackTrace();
                AMLog.debug("AS400 DataCollector : Problem while getting Autostart jobs count for AS400 server : " +
                        data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + exp.getMessage());
            }

            try {
                long t2 = System.currentTimeMillis();
              JobList joblist=new JobList(as400);
               joblist.clearJobSelectionCriteria();		
		              joblist.addJobSelectionCriteria(5, Boolean.TRUE);
						joblist.addJobSelectionCriteria(6, Boolean.FALSE);
						joblist.addJobSelectionCriteria(7, Boolean.FALSE);
						joblist.addJobSelectionCriteria(4, "W");
                Spoolwrtc=joblist.getLength();
                joblist.close();
                long tj = System.currentTimeMillis() - t2;
                AMLog.info("AS400 DataCollector : Time taken to get Spooled writer jobs count running currently " + tj + " ms");
            } catch (Exception exp) {exp.printStackTrace();
                AMLog.debug("AS400 DataCollector : Problem while getting Spooled writer jobs count for AS400 server : " +
                        data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + exp.getMessage());
            }

            try {
                long t2 = System.currentTimeMillis();
               JobList joblist=new JobList(as400);
                joblist.clearJobSelectionCriteria();		
	              joblist.addJobSelectionCriteria(5, Boolean.TRUE);
					joblist.addJobSelectionCriteria(6, Boolean.FALSE);
					joblist.addJobSelectionCriteria(7, Boolean.FALSE);
					joblist.addJobSelectionCriteria(4, "R");
                Spoolrdrc = joblist.getLength();
                joblist.close();
                long tj = System.currentTimeMillis() - t2;
                AMLog.info("AS400 DataCollector : Time taken to get spooled reader jobs count running currently " + tj + " ms");
            } catch (Exception exp) {exp.printStackTrace();
                AMLog.debug("AS400 DataCollector : Problem while getting Spooled Reader jobs count for AS400 server : " +
                        data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + exp.getMessage());
            }

            try {
                long t2 = System.currentTimeMillis();
              JobList joblist=new JobList(as400);
            joblist.clearJobSelectionCriteria();		
              joblist.addJobSelectionCriteria(5, Boolean.TRUE);
				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
				joblist.addJobSelectionCriteria(4, "S");
                Systemc = joblist.getLength();
                joblist.close();
                long tj = System.currentTimeMillis() - t2;
                AMLog.info("AS400 DataCollector : Time taken to get system jobs count running currently " + tj + " ms");
            } catch (Exception exp) {exp.printStackTrace();
                AMLog.debug("AS400 DataCollector : Problem while getting System jobs count for AS400 server : " +
                        data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + exp.getMessage());
            }

            try {
                long t2 = System.currentTimeMillis();
               JobList joblist=new JobList(as400);
            joblist.clearJobSelectionCriteria();		
              joblist.addJobSelectionCriteria(5, Boolean.TRUE);
				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
				joblist.addJobSelectionCriteria(4, "X");
                Scpfsysc=joblist.getLength();
                joblist.close();
                long tj = System.currentTimeMillis() - t2;
                AMLog.info("AS400 DataCollector : Time taken to get Scpf jobs count running currently " + tj + " ms");
            } catch (Exception exp) {exp.printStackTrace();
                AMLog.debug("AS400 DataCollector : Problem while getting Scpf jobs count for AS400 server : " +
                        data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + exp.getMessage());
            }

            //Inserting values to map
            data.put("Autostartc", Autostartc);
            data.put("Batchc",Batchc);
            data.put("Interactivec",Interactivec);
            data.put("Subsystemc",Subsystemc);

            // Consumers read these exact keys, which do not follow the variable names, e.g.
            // Spoolwrtc is stored as "splwr".
            data.put("spoolrdc",Spoolrdrc);
            data.put("Systemc",Systemc);
            data.put("splwr",Spoolwrtc);
            data.put("spfsys",Scpfsysc);
        }catch (Exception exp){exp.printStackTrace();
        }finally
        {
            // Runs on success and failure alike. The AS400 object the caller passed in ends up
            // disconnected from all services.
            as400.disconnectAllServices();						
        }return data;
    }


    /**
     * Collects up to msgLimit newest messages from each configured queue into data under
     * "messagequeue". Queue failures are reported through Constants.updateMessages. The
     * toinsertbat argument is not read here.
     */
    public Map<String, Object> messagequeue(AS400 as400, Map<String, Object> data, long collectionTime1, Map as400Props, ArrayList<String> toinsertbat) {
        List<Map<String, Object>> a=new ArrayList<Map<String,Object>>();//to store the values of messagequeue
        int msgcount=0,msgLimit=1;
        // Precondition: data must hold "hostname" and an Integer "resourceid". Both are read
        // outside the try, so a missing or wrongly typed value throws to the caller and the
        // finally disconnect never runs.
        String hostname=data.get("hostname").toString();
        Integer resid= (Integer) data.get("resourceid");
        String[] messagetype=new String[]{"", "Completion", "Diagnostic", "", "Informational", "Inquiry", "Senders copy", "", "Request", "", "Request with prompting", "", "", "", "Notify","Escape","","","","","","Reply not validity checked","Reply validity checked","Reply message default used","Reply system default used","Reply from system reply list"};
        // Day first with a two-digit year, e.g. "05/03/24 14:07:09".
        SimpleDateFormat ft = new SimpleDateFormat ("dd/MM/yy' 'HH:mm:ss");
        Pattern ctrlPattern = Pattern.compile("\\p{Cntrl}"); // Control chars pattern
        try {
            //Method to retrive messages from message queue
            QueuedMessage msgArr[] =null;
            String[] msgQueues = null;
            String msgTextMesgQ = "";
            String msgStartEnd = "";
            // Order matters for the fallback. If "messagesLimit" is missing or not numeric, the
            // queue list is never split, so only the default queue is read and msgLimit stays 1
            // (its single newest message). If only "messageQueue" is missing, the parsed limit is
            // kept and applied to the default queue.
            try {
                String msgQ = (String) as400Props.get("messageQueue");
                msgLimit = Integer.parseInt(as400Props.get("messagesLimit").toString());
                // Entries are used exactly as written. Spaces around the commas are kept in the
                // path.
                msgQueues = msgQ.split(","); // String array, each element is text
            }catch(Exception e){
                msgQueues = new String[]{"/QSYS.LIB/QSYSOPR.MSGQ"};
                e.printStackTrace();
            }

            for (String msgQueue : msgQueues) {
                try {
                    MessageQueue mq = new MessageQueue(as400);
                    mq.setPath(msgQueue); //messageQueue
                    mq.setListDirection(false);     // in getMessages() First message in the queue/list is the most recent message, Last message is the least recent.
                    // With newest-first order, the limit keeps the newest msgLimit messages and
                    // drops older ones.
                    msgArr = mq.getMessages(0, msgLimit);   //msgLimit is MessageLimit which takes the message count
                    // The first number is how many were returned, the one in brackets is the
                    // queue's total length.
                    AMLog.debug("AS400 DataCollector : Message queue "+msgQueue+" length for host "+hostname + ":" + msgArr.length + "(" + mq.getLength() +")");
                    mq.close();
                    for (QueuedMessage msg : msgArr) {
                        Map<String, Object> p = new HashMap<String, Object>();
                        Calendar cal = msg.getDate();
                        msgcount++;
                        String msgid = "", type = "",date = "",defReply = "";
                        String alertOpt = "",curUser="",fromJob = "",fromPgm = "",rplySts = "",fName = "";
                        int severity = 0;
                        // IDs start at 1 and keep counting across queues, so they stay unique
                        // within one call.
                        p.put("ID", msgcount);
                        msgid = msg.getID();
                        p.put("MSG_ID", msgid);
                        severity = msg.getSeverity();
                        p.put("SEVERITY", severity);
                        // getType() indexes this table directly, e.g. 4 gives "Informational", 14
                        // "Notify" and 15 "Escape". Unlisted codes below 26 give "". A code of 26
                        // or more throws, and the catch below then drops the rest of this queue's
                        // messages, while those already added stay in the list.
                        type = messagetype[msg.getType()];
                        p.put("TYPE", type);
                        String mesg = msg.getText();
                        // Replacing each quote or control character with one space keeps the text
                        // length. A null text throws here, is caught, and is stored as null.
                        try {
                            mesg = mesg.replaceAll("'", " ");//replace single quotes with spaces
                            Matcher matcher = ctrlPattern.matcher(mesg); // Eliminating control characters in the message
                            mesg = matcher.replaceAll(" "); // insert space whenever it encounters a control char.
                        } catch (Exception e) {
                            AMLog.debug("AS400 DataCollector : Problem while removing unwanted chars for message: " + mesg + " for host " + hostname + " due to " + e.getMessage());
                        }
                        p.put("MESSAGE", mesg);
                        date = ft.format(cal.getTime());
                        p.put("DATE", date);
                        defReply = msg.getDefaultReply();
                        p.put("DEFREPLY", defReply);
                        alertOpt = msg.getAlertOption();
                        p.put("ALERTOPTION", alertOpt);
                        curUser = msg.getCurrentUser();
                        p.put("CURRENTUSER", curUser);
                        fromJob = msg.getFromJobNumber();
                        p.put("FROMJOBNUM", fromJob);
                        fromPgm = msg.getFromProgram();
                        p.put("FROMPGM", fromPgm);

                        p.put("MSG_QUEUE", msgQueue); // message queue for the message record

                        rplySts = msg.getReplyStatus();
                        p.put("REPLYSTATUS", rplySts);
                        fName = msg.getFileName();
                        p.put("FILENAME", fName);

                        String mesgh = msg.getHelp();
                        try {
                            mesgh = mesgh.replaceAll("'", " ");//replace single quotes with spaces
                            Matcher matcher = ctrlPattern.matcher(mesgh); // Eliminating control characters in the message help
                            mesgh = matcher.replaceAll(" "); // insert space whenever it encounters a control char.
                        } catch (Exception e) {
                            AMLog.debug("AS400 DataCollector : Problem while removing unwanted chars for message help: " + mesgh + " for host " + hostname + " due to " + e.getMessage());
                        }
                        p.put("MSGHELP", mesgh);

                        // msgcount runs across all queues but msgArr.length is per queue. With one
                        // queue of 3 messages, the dates of messages 1 and 3 give "Msgs From d1 to
                        // d3". Because the list is newest first, d1 is the newest date. A single
                        // message gives only "Msgs From d1".
                        if(msgcount==1||msgcount==msgArr.length){
                            msgStartEnd = msgStartEnd.isEmpty() ? "Msgs From "+date : (msgStartEnd + " to " + date);
                        }
                        a.add(p);
                    }// end of message object for loop

                }catch(AS400Exception nomq){
                    // Each failed queue adds "# " plus its text. After two failures the value is
                    // "# m1# m2", which the replaceFirst below reports as "m1# m2".
                    msgTextMesgQ = msgTextMesgQ + "# " + nomq.getMessage();
                    nomq.printStackTrace();
                }catch (Exception exp){
                    exp.printStackTrace();
                }
            } // iterating each message queue
            AMLog.debug("AS400 DataCollector : MSG Count for host "+hostname+":"+msgcount+" for resourceid "+resid+". "+msgStartEnd);
            data.put("messagequeue", a);

            // Only reached when at least one queue threw AS400Exception. Other exceptions are
            // printed and are not reported here.
            if(!msgTextMesgQ.isEmpty()){
                Constants.updateMessages(resid, 1, "as400_messages", msgTextMesgQ.replaceFirst("# ", ""), collectionTime1);
            }

        }catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem in collecting Message Queue for AS400 server : " +
                    data.get("hostname") + "due to error : " + e.getMessage());
            e.printStackTrace();
        }finally
        {
            // Disconnects the caller's AS400 object whether or not collection succeeded.
            as400.disconnectAllServices();
        }return data;
    }



    /**
     * Same as messagequeue() but only selects messages needing a reply, plus the sender's copies
     * of such messages.
     */
    public Map<String, Object> messageNeedReply(AS400 as400, Map<String, Object> data, long collectionTime1, Map as400Props, ArrayList<String> toinsertbat) {
        List<Map<String, Object>> a=new ArrayList<Map<String,Object>>();//to store the values of messagequeue
        int msgcount=0,msgLimit=1;
        String hostname=data.get("hostname").toString();
        Integer resid= (Integer) data.get("resourceid");
        String[] messagetype=new String[]{"", "Completion", "Diagnostic", "", "Informational", "Inquiry", "Senders copy", "", "Request", "", "Request with prompting", "", "", "", "Notify","Escape","","","","","","Reply not validity checked","Reply validity checked","Reply message default used","Reply system default used","Reply from system reply list"};
        SimpleDateFormat ft = new SimpleDateFormat ("dd/MM/yy' 'HH:mm:ss");
        Pattern ctrlPattern = Pattern.compile("\\p{Cntrl}"); // Control chars pattern
        try {
            //Method to retrive messages from message queue
            QueuedMessage msgArr[] =null;
            String[] msgQueues = null;
            String msgTextMesgQ = "";
            String msgStartEnd = "";
            try {
                String msgQ = (String) as400Props.get("messageQueue");
                msgLimit = Integer.parseInt(as400Props.get("messagesLimit").toString());
                msgQueues = msgQ.split(","); // String array, each element is text
            }catch(Exception e){
                msgQueues = new String[]{"/QSYS.LIB/QSYSOPR.MSGQ"};
                e.printStackTrace();
            }

            for (String msgQueue : msgQueues) {
                // Reset for every queue, so a queue that fails does not process the previous
                // queue's messages again. The null check below skips it instead.
                msgArr = null;
                try {
                    MessageQueue mq = new MessageQueue(as400);
                    mq.setPath(msgQueue); //messageQueue
                    mq.setListDirection(false);// in getMessages() First message in the queue/list is the most recent message, Last message is the least recent.
                    mq.setSelectMessagesNeedReply(true); // Select only messages that need a reply
                    mq.setSelectMessagesNoNeedReply(false); // Unselect all messages not needing a reply
                    mq.setSelectSendersCopyMessagesNeedReply(true); // Select the displaying of the sender's copy of messages needing a reply
                    msgArr = mq.getMessages(0, msgLimit);   //msgLimit is MessageLimit which takes the message count
                    AMLog.debug("AS400 DataCollector : Message queue "+msgQueue+" length for host "+hostname + ":" + msgArr.length + "(" + mq.getLength()+")");
                    mq.close();
                }catch (AS400Exception nomq){
                    msgTextMesgQ = msgTextMesgQ + "# " + nomq.getMessage();
                    // Each failure writes the accumulated text at once, still with its leading "#
                    // ". The call after the loop writes it again without that prefix.
                    Constants.updateMessages(resid, 1, "as400_messages", msgTextMesgQ, collectionTime1);
                    nomq.printStackTrace();
                }catch (Exception exp){
                    exp.printStackTrace();
                }
                if (msgArr == null) {
                    continue;
                }
                // This loop sits outside the per-queue try. An exception here, such as a type code
                // beyond the table, skips all remaining queues and the "messagequeue" put, and
                // goes to the outer catch.
                for (QueuedMessage msg : msgArr) {
                    Map<String, Object> p = new HashMap<String, Object>();
                    Calendar cal = msg.getDate();
                    msgcount++;
                    String msgid = "",type = "",date = "",defReply = "";
                    String alertOpt = "",curUser="",fromJob = "",fromPgm = "",rplySts = "",fName = "";
                    int severity = 0;
                    p.put("ID", msgcount);
                    msgid = msg.getID();
                    p.put("MSG_ID", msgid);
                    severity = msg.getSeverity();
                    p.put("SEVERITY", severity);
                    type = messagetype[msg.getType()];
                    p.put("TYPE", type);
                    String mesg = msg.getText();
                    try {
                        mesg = mesg.replaceAll("'", " ");//replace single quotes with spaces
                        Matcher matcher = ctrlPattern.matcher(mesg); // Eliminating control characters in the message
                        mesg = matcher.replaceAll(" "); // insert space whenever it encounters a control char.
                    } catch (Exception e) {
                        AMLog.debug("AS400 DataCollector : Problem while removing unwanted chars for messageneedreply: " + mesg + " for host " + hostname + " due to " + e.getMessage());
                    }
                    p.put("MESSAGE", mesg);
                    date = ft.format(cal.getTime());
                    p.put("DATE", date);
                    defReply = msg.getDefaultReply();
                    p.put("DEFREPLY", defReply);

                    alertOpt = msg.getAlertOption();
                    p.put("ALERTOPTION", alertOpt);
                    curUser = msg.getCurrentUser();
                    p.put("CURRENTUSER", curUser);
                    fromJob = msg.getFromJobNumber();
                    p.put("FROMJOBNUM", fromJob);
                    fromPgm = msg.getFromProgram();
                    p.put("FROMPGM", fromPgm);

                    p.put("MSG_QUEUE", msgQueue); // message queue for the message record

                    rplySts = msg.getReplyStatus();
                    p.put("REPLYSTATUS", rplySts);
                    fName = msg.getFileName();
                    p.put("FILENAME", fName);

                    String mesgh = msg.getHelp();
                    try {
                        mesgh = mesgh.replaceAll("'", " ");//replace single quotes with spaces
                        Matcher matcher = ctrlPattern.matcher(mesgh); // Eliminating control characters in the message help
                        mesgh = matcher.replaceAll(" "); // insert space whenever it encounters a control char.
                    } catch (Exception e) {
                        AMLog.debug("AS400 DataCollector : Problem while removing unwanted chars for messageneedreply help: " + mesgh + " for host " + hostname + " due to " + e.getMessage());
                    }
                    p.put("MSGHELP", mesgh);

                    if(msgcount==1||msgcount==msgArr.length){
                        msgStartEnd = msgStartEnd.isEmpty() ? "Msgs From "+date : (msgStartEnd + " to " + date);
                    }
                    a.add(p);
                }// end of message object for loop
            } // iterating each message queue
            AMLog.debug("AS400 DataCollector : MSG(Need Reply) Count for host "+hostname+":"+msgcount+" for resourceid "+resid+". "+msgStartEnd);
            // Same key as messagequeue(). If both methods get the same map, whichever runs last
            // overwrites the other's list.
            data.put("messagequeue", a);
            if(!msgTextMesgQ.isEmpty()){
                Constants.updateMessages(resid, 1, "as400_messages", msgTextMesgQ.replaceFirst("# ", ""), collectionTime1);
            }

        }catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem in collecting Message Need Reply for AS400 server : " +
                    data.get("hostname") + " resourceid " + data.get("resourceid") + " due to error : " + e.getMessage());
            e.printStackTrace();
        }finally
        {
            as400.disconnectAllServices();
        }return data;
    }

}
