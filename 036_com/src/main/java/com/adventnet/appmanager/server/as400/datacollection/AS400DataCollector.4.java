/*
 * Collects job and operator-message data from an IBM i host through the IBM Toolbox classes and
 * turns it into table rows, threshold checks and batched SQL. monJobDetails reads the jobs listed
 * in AM_AS400_JOBSMONITORING, loads each one from the host, counts them by type, applies per-job
 * thresholds and queues one update per job. messagequeue reads the QSYSOPR queue, pattern-matches
 * and severity-checks only messages dated after the newest one already stored, and queues one
 * insert per message. Both methods fill and return the passed data map, and they only add
 * statements to the caller's batch without running them. Both disconnect every service of the
 * AS400 object before returning.
 */
package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.MessageQueue;
import com.ibm.as400.access.QueuedMessage;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Severity results from messagequeue stay in the instance fields below rather than in the returned
 * map. messagequeue only sets the flags to true and appends to the buffers, so their values carry
 * across calls on the same instance.
 */
public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants {
    //For Message Monitoring
    Hashtable configuredAttributes = new Hashtable();
    boolean bpecritical = false;
    boolean bpewarning = false;
    boolean bpeclear = false;
    String bpecriticalmessage = "";
    String bpewarningmessage = "";
    StringBuffer sbbpecriticalmessage = new StringBuffer();
    StringBuffer sbbpewarningmessage = new StringBuffer();
    /**
     * Highest severity seen among new messages when attribute 2751 is configured; it starts at 0
     * and only grows.
     */
    long bpemaxvalue = 0;

    /**
     * Replaced at the start of monJobDetails by the am.dbserver.type property, which may be null;
     * messagequeue does not set it, so escapeSqlLiteral there uses whatever value is left.
     */
    String dbservertype = "mysql";
    
    /**
     * Returns the same data map with "jobdetails" (a list of per-job row maps) and one count per
     * job type. Threshold results go through AMThresholdApplier, and the SQL updates go onto
     * toinsertbat.
     */
    public Map monJobDetails(AS400 as400, Map data, long collectionTime1, ArrayList attrsall, Statement toinsertbat,Map dataget) {
        // Per-type counters; the outer catch writes them into data too, so callers always find
        // these keys.
        int Autostartc = 0;
        int Batchc = 0;
        int Interactivec = 0;
        int Subsystemc = 0;
        int spoolrdc = 0;
        int Systemc = 0;
        int splwr = 0;
        int spfsys = 0;

        List a = new ArrayList();
        // Cast without a check; a missing resourceid only fails later at resid.intValue(), inside
        // the per-job try.
        Integer resid = (Integer) data.get("resourceid");

        int jobrid = 0;
        AMThresholdApplier apply=new AMThresholdApplier();
        int jobcount = 0;
        ResultSet rs = null;
        long clearcnt =0;
        long warningcnt = 0;
        long criticalcnt = 0;
        
        // Read on every call; a null or non-mysql value takes the bracket-quoted [USER] branch
        // here and in the update below.
        dbservertype = System.getProperty("am.dbserver.type");
        try {

            String hostname = (String) data.get("hostname");
            String jobtype = "";
            
	        if(dbservertype!=null && dbservertype.equalsIgnoreCase("mysql"))
	        {
            	// No filter on resid, so every row of AM_AS400_JOBSMONITORING joined to its
            	// managed object is read, in NUMBER order.
            	String query = "select mo.DISPLAYNAME,bi.USER,NUMBER from AM_AS400_JOBSMONITORING bi,AM_ManagedObject mo where mo.RESOURCEID=bi.RESOURCEID order by bi.NUMBER ";
	            rs = AMConnectionPool.executeQueryStmt(query);
            }
	        else
	        {
	        	String query = "select mo.DISPLAYNAME,bi.[USER],NUMBER from AM_AS400_JOBSMONITORING bi,AM_ManagedObject mo where mo.RESOURCEID=bi.RESOURCEID order by bi.NUMBER ";
	            rs = AMConnectionPool.executeQueryStmt(query);
		    }
            while (rs.next()) {
                        Map p = new HashMap();
                        String name ="";
                        String status="";
                        String number="";
                        String jobname="";
                        String username="";
                        String jobnumber = "";
                        String toRemove="-";
                        jobname = rs.getString("DISPLAYNAME");
                        // Keeps the text after the last "-": "h1:JOB-PAYROLL" gives "PAYROLL".
                        // With no "-", lastIndexOf gives -1, so the start index is 0 and the whole
                        // name is kept.
                        jobname = jobname.substring(jobname.lastIndexOf(toRemove) + toRemove.length());
                        username = rs.getString("USER");
                        jobnumber = rs.getString("NUMBER");
                        // A non-numeric or null NUMBER throws here, outside the per-job try, so
                        // the outer catch ends the loop for all remaining rows.
                        Integer num =Integer.parseInt(jobnumber);
                        // The format string becomes "%06d", so NUMBER "123" is sent to the host as
                        // "000123".
                        String format =String.format("%%0%dd", 6);
                        jobnumber= String.format(format, num);
                  try{
                        // loadInformation fetches the job from the host; if it fails, the catch at
                        // the end skips this job before any counter or row is touched.
                        Job j = new Job(as400, jobname, username, jobnumber);
                        /*
                         * LOAD THE INFORMATION OF THE JOB FROM THE SYSTEM
                         */ 
                        j.loadInformation();
                        // Maps the one-letter job type code to a label and bumps its counter; an
                        // empty code is labelled "Not Valid" and counted in no type.
                        if (j.getType().equals("")) {
                            jobtype = "Not Valid";
                        } else if (j.getType().equals("A")) {
                            jobtype = "Autostart";
                            Autostartc = Autostartc + 1;
                        } else if (j.getType().equals("B")) {
                            jobtype = "Batch";
                            Batchc = Batchc + 1;
                        } else if (j.getType().equals("I")) {
                            jobtype = "Interactive";
                            Interactivec = Interactivec + 1;
                        } else if (j.getType().equals("M")) {
                            jobtype = "Subsystem";
                            Subsystemc = Subsystemc + 1;
                        } else if (j.getType().equals("R")) {
                            jobtype = "Spooled Reader";
                            spoolrdc = spoolrdc + 1;
                        } else if (j.getType().equals("S")) {
                            jobtype = "System";
                            Systemc = Systemc + 1;
		        } else if (j.getType().equals("W")) {
                            jobtype = "Spooled Writer";
                            splwr = splwr + 1;
                        } else if (j.getType().equals("X")) {
                            jobtype = "Source PF System";
                            spfsys = spfsys + 1;
                        }
                        // Counts every job that loaded, including "Not Valid" ones, and doubles as
                        // the row's ID.
                        jobcount += 1;
                        p.put("ID", jobcount);
			// Each getter has its own try, so one failing value becomes "-" or 0 instead of
			// dropping the row; name, number and status also keep the placeholder for the steps
			// below.
			try{
                            p.put("NAME",j.getName());
			    name = j.getName();
			}
			catch(Exception e){
                            p.put("NAME", "-");
			    name = "-";
			}
			try{
                            p.put("USER",j.getUser());
			}
			catch(Exception e){
                            p.put("USER", "-");
			}
			try{
                            p.put("NUMBER",j.getNumber());
			    number = j.getNumber();
			}
			catch(Exception e){
                            p.put("NUMBER", "-");
			    number = "-";
			}
			try{
                            p.put("TYPE",jobtype);
			}
			catch(Exception e){
                            p.put("TYPE", "-");
			}
			try{
                            // Value 101 is stored raw as STATUS, while the trimmed copy in status
                            // feeds the pattern matcher and the update.
                            p.put("STATUS", j.getValue(101));
			    status = (String) j.getValue(101);
			    status = status.trim();
			}
			catch(Exception e){
                            p.put("STATUS", "-");
			    status = "-";
			}
			try{
                            p.put("POOL_ID",j.getPoolIdentifier());
			}
			catch(Exception e){
                            p.put("POOL_ID",0);
			}
			try{
                            p.put("FUNCTION",j.getFunctionName());
			}
			catch(Exception e){
                            p.put("FUNCTION", "-");
			}
			try{
                            p.put("PRIORITY",j.getRunPriority());
			}
			catch(Exception e){
                            p.put("PRIORITY",0);
			}
			try{
                            p.put("THREADS", j.getValue(2008));
			}
			catch(Exception e){
                            p.put("THREADS",0);
			}
			try{
                            p.put("QUEUE",j.getQueue());
			}
			catch(Exception e){
                            p.put("QUEUE", "-");
			}
                        
                        // The row is added before the managed-object step, so it appears in
                        // jobdetails even if the steps below fail.
                        a.add(p);

                            String job_name = null;
                            String user_name = j.getUser();
                            // A "-" placeholder number throws here and skips the thresholds and
                            // the update for this job.
                            int job_number = Integer.valueOf(Integer.parseInt(number));
                            String disp_name = hostname + ":" + "JOB" + "-" +name;
                            // For hostname "h1", name "PAY", user "QUSER" and number "000123",
                            // this gives "h1:JOB-PAY-QUSER-123" with the leading zeros dropped.
                            // The display name "h1:JOB-PAY" keeps the shape that the substring
                            // step above parses.
                            job_name = hostname + ":" + "JOB" + "-" + name + "-" + user_name + "-" + job_number;
                            // A result of -1 skips thresholds and the update for this job.
                            jobrid = DataCollectionDBUtil.CheckandinsertAMMO(job_name, "AS400_Job", disp_name, resid.intValue(), false);

                             if (jobrid != -1) {
                         /*
                          * JOB STATUS
                          */ 

                        try {
                            // Status text is pattern-matched on attribute 2820; if that fails, 0
                            // is applied as a threshold instead. The pool, priority and thread
                            // blocks below follow the same fallback.
                            apply.applyPatternMatcher(jobrid, 2820, status,collectionTime1,"");
                        } catch (Exception e) {
                            apply.applyThreshold(jobrid, 2820, 0L,collectionTime1);
                            AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 job status for host : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + e.getMessage());
                            e.printStackTrace();
                        }
                         /*
                          * JOB POOL
                          */   

                        try {
                            apply.applyThreshold(jobrid, 2821, j.getPoolIdentifier(),collectionTime1);
                        } catch (Exception e) {
                            apply.applyThreshold(jobrid, 2821, 0L,collectionTime1);
                            AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 job pool for host : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + e.getMessage());
                            e.printStackTrace();
                        }
                         /*
                          * JOB PRIORITY
                          */   

                        try {
                            apply.applyThreshold(jobrid, 2822, j.getRunPriority(),collectionTime1);
                        } catch (Exception e) {
                            apply.applyThreshold(jobrid, 2822, 0L,collectionTime1);
                            AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 job priority for host : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + e.getMessage());
                            e.printStackTrace();
                        }
                         /*
                          * TOTAL NUMBER OF JOB THREADS
                          */  
                        try {
                        	// Value 2008 is parsed from its string form; a null or non-numeric
                        	// value falls to 0.
                        	int thread = Integer.parseInt(j.getValue(2008).toString());
                            apply.applyThreshold(jobrid, 2823,thread,collectionTime1);
                         } catch (Exception e) {
                         	apply.applyThreshold(jobrid,2823,0L,collectionTime1);
                            AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 job thread for host : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + e.getMessage());
                            e.printStackTrace();
                        }
                        /*
                         *JOB Actions End
                         */
                        
                         new AMRCAnalyser().applyRCA(jobrid, 2824,collectionTime1);
                             
                         // Keyed by the managed-object id; POOL is written as a quoted string,
                         // while PRIORITY and THREADS are unquoted numbers. A getter that throws
                         // here ends this job through the catch below, so no update is queued for
                         // it.
                         String SqlStringForDbm = null;
                         if(dbservertype!=null && dbservertype.equalsIgnoreCase("mysql"))
                         {
                        	 SqlStringForDbm = "update AM_AS400_JOBSMONITORING set USER = '"
                                    + escapeSqlLiteral(j.getUser()) + "' , TYPE ='" + escapeSqlLiteral(jobtype) + "', STATUS = '" + escapeSqlLiteral(status) + "', POOL = '" + j.getPoolIdentifier() + "', FUNCTION_COLUMN = '" + escapeSqlLiteral(j.getFunctionName()) +"', PRIORITY = "+ j.getRunPriority() +""
                                    + " , THREADS= "+ j.getValue(2008) +", QUEUE ='" + escapeSqlLiteral(j.getQueue()) +"', COLLECTIONTIME = "+collectionTime1+" where RESOURCEID = "+ jobrid +"";
                        	 toinsertbat.addBatch(SqlStringForDbm);
                         }
                         else
                         {
                        	 SqlStringForDbm = "update AM_AS400_JOBSMONITORING set [USER] = '"
                                     + escapeSqlLiteral(j.getUser()) + "' , TYPE ='" + escapeSqlLiteral(jobtype) + "', STATUS = '" + escapeSqlLiteral(status) + "', POOL = '" + j.getPoolIdentifier() + "', FUNCTION_COLUMN = '" + escapeSqlLiteral(j.getFunctionName()) +"', PRIORITY = "+ j.getRunPriority() +""
                                     + " , THREADS= "+ j.getValue(2008) +", QUEUE ='" + escapeSqlLiteral(j.getQueue()) +"', COLLECTIONTIME = "+collectionTime1+" where RESOURCEID = "+ jobrid +"";
                        	 toinsertbat.addBatch(SqlStringForDbm);
                         }
                      }
                    }
                        catch(Exception j){
                            AMLog.debug("AS400 DataCollector : Problem in collecting Job Details for the Monitored job Error: "+j.getMessage());
                    }
            }
            // jobcount here counts only jobs that loaded, not every row read from the table.
            AMLog.debug("AS400 DataCollector : Monitored JOB Count for host "+hostname+":"+jobcount );
            // jobdetails is set only on this path; the outer catch writes the counters but no job
            // list.
            data.put("jobdetails", a);
            data.put("Autostartc", Autostartc);
            data.put("Batchc", Batchc);
            data.put("Interactivec", Interactivec);
            data.put("Subsystemc", Subsystemc);
            data.put("spoolrdc", spoolrdc);
            data.put("Systemc", Systemc);
            data.put("splwr", splwr);
            data.put("spfsys", spfsys);
            
        } catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem in collecting Monitored Job Details for AS400 server : " + data.get("hostname") + " due to error : " + e.getMessage());
            e.printStackTrace();
            data.put("Autostartc", Autostartc);
            data.put("Batchc", Batchc);
            data.put("Interactivec", Interactivec);
            data.put("Subsystemc", Subsystemc);
            data.put("spoolrdc", spoolrdc);
            data.put("Systemc", Systemc);
            data.put("splwr", splwr);
            data.put("spfsys", spfsys);        
        }
        finally {
            // Runs on every path, so the AS400 object is left disconnected and the result set is
            // released even after an error.
            as400.disconnectAllServices();
            AMConnectionPool.closeStatement(rs);
        }
        return data;
    }

    /**
     * Returns the same data map with "messagequeue" set to the list of message rows. Each row is
     * queued as an insert on toinsertbat, and severity results go to the instance fields.
     */
    public Map messagequeue(AS400 as400, Map data, long collectionTime1,String hostname,Statement toinsertbat) {
        List a = new ArrayList();
        String answered = "N";
        int msgcount = 0;
        AMThresholdApplier apply=new AMThresholdApplier();
        Integer resid = (Integer) data.get("resourceid");
        // Checked below for the string "2751"; only then are severity thresholds evaluated and the
        // HTML messages built.
        ArrayList attrs = getThresholdAttributeIDs(resid);
        int mextcount=0;
        Enumeration list = null;
        // Indexed directly by the numeric message type; blank entries cover unused codes, and only
        // types up to 14 ever reach the lookup.
        String[] messagetype = new String[]{"",
            "Completion", //1
            "Diagnostic", //2
            "",
            "Informational", //4
            "Inquiry", //5
            "Senders copy", //6
            "",
            "Request", //8
            "",
            "Request with prompting", //10
            "",
            "",
            "",
            "Notify", //14
            "Escape", //15
            "",
            "",
            "",            
            "",
            "",
            "Reply not validity checked", //21
            "Reply validity checked", //22
            "Reply message default used", //23
            "Reply system default used", //24
            "Reply from system reply list"// 25
        };
        String query = "";
        String mesgInfo="";
        ResultSet rs = null;
        Calendar lastMsg = Calendar.getInstance(); //Variable to store the last collected log Date
        Calendar curMsg = Calendar.getInstance(); //Variable to store the log Date which is under collection
        // Matches the stored DATE format, so stored and live dates compare at whole-second
        // precision.
        SimpleDateFormat ft =new SimpleDateFormat ("dd/MM/yy' 'HH:mm:ss");
        StringBuffer matchedMsgs = new StringBuffer();
        try {
        	//To collect the last log Date of the collected log
        	try{
        		// Fixed early baseline: with no stored rows every queued message counts as new.
        		lastMsg.setTime(ft.parse("01/01/00 00:01:01"));
        		query = "select DATE from AM_AS400_MESSAGES where RESOURCEID = "+resid;
        		rs = AMConnectionPool.executeQueryStmt(query);
        		// Keeps the latest stored date. One unparsable row jumps to the catch, which
        		// resets to the baseline, so every message then counts as new.
        		while(rs.next()){
        			java.util.Date msgDate = ft.parse(rs.getString("DATE"));
        			if(msgDate.after(lastMsg.getTime())){
        				lastMsg.setTime(msgDate);
        			}
        		}
        	}
        	catch(Exception e){
        		try{
        			lastMsg.setTime(ft.parse("01/01/00 00:01:01"));
        		}
        		catch(Exception ex){
        			AMLog.debug("AS400 DataCollector : Problem in getting the time of last message collected  : "+e.getMessage());
        	        e.printStackTrace();
        		}
        	}
        	
            try{
                MessageQueue mq = new MessageQueue(as400);
                // Reads the QSYSOPR queue in the QSYS library; a failure is logged and rethrown to
                // the outer catch, so data gets no message list.
                mq.setPath("/QSYS.LIB/QSYSOPR.MSGQ");
                mq.setListDirection(false);  /* latest messages from the top of the list */
                list = mq.getMessages();
                AMLog.debug("AS400 DataCollector : Message queue length for host "+hostname+":"+mq.getLength() );
                mq.close();
            }
            catch(Exception exp)
            {
            	AMLog.debug("AS400 DataCollector : Problem in reading the operator message queue for host "+hostname+" : "+exp.getMessage());
            	throw exp;
            }
            // Stops after 2000 messages that pass the type filter; skipped higher types are not
            // counted.
            while (list.hasMoreElements() && msgcount != 2000) {
                Map p = new HashMap();
                QueuedMessage msg = (QueuedMessage) list.nextElement();
                
                if(msg.getType() <= 14)
                {
                	Calendar cal=msg.getDate();
                	msgcount = msgcount + 1;
	                p.put("ID", msgcount);
	                p.put("MSG_ID", msg.getID());
	                p.put("SEVERITY", msg.getSeverity());
	                p.put("TYPE", messagetype[msg.getType()]);
	                String mesg = msg.getText();
	                // Single quotes in the text and help become spaces before storage and
	                // matching.
	                mesg = mesg.replace("'", " ");
	                p.put("MESSAGE", mesg);
	                p.put("DATE", (ft.format(cal.getTime())));
	                p.put("DEFREPLY", msg.getDefaultReply());
	                p.put("ALERTOPTION", msg.getAlertOption());
	                p.put("CURRENTUSER", msg.getCurrentUser());
	                p.put("FROMJOBNUM", msg.getFromJobNumber());
	                p.put("FROMPGM", msg.getFromProgram());
	                String ky = msg.getKey().toString();
	                p.put("MSGKEY", ky);
	                p.put("REPLYSTATUS", msg.getReplyStatus());
	                p.put("FILENAME", msg.getFileName());
	                String mesgh = msg.getHelp();
	                mesgh = mesgh.replace("'", " ");
	                p.put("MSGHELP",mesgh);
	                
	                //Only messages newer than the last collected one are pattern matched.
	                curMsg.setTime(cal.getTime());
		            try{
		            	// Strictly later only; a message in the same second as the newest stored
		            	// one is treated as already seen. matchedMsgs keeps growing, so each
		            	// pattern-match call gets all matches so far.
		            	if(curMsg.after(lastMsg)){
		            		matchedMsgs.append("<tr><td class='whitegrayrightalign-process'>&nbsp;MessageID&nbsp;"+(msg.getID())+" contains Message&nbsp;("+htmlText(mesg)+")&nbsp; at "+(ft.format(cal.getTime()))+"&nbsp;</td></tr>");
		                    mesgInfo = GenURLForHTML.genURLAS400(matchedMsgs,hostname,"AS400","msgcontains");
		                	apply.applyPatternMatcher(resid.intValue(),2819, mesg,collectionTime1,mesgInfo);
		            	}
		            }
		            catch(Exception e){
		            	e.printStackTrace();
		            }
	        
	                a.add(p);
                }
            }
            AMLog.debug("AS400 DataCollector : MSG Count for host "+hostname+":"+msgcount);
			
            data.put("messagequeue", a);
            // m is the same list as a, so the loop walks the rows just built.
            List m = (ArrayList)data.get("messagequeue");
            for(int j=0;j<m.size();j++){
            	Map p1 = new HashMap();
            	p1 = (HashMap)a.get(j);
            	
         		// Re-parsed from the formatted string, so the comparison is at second precision,
         		// as in the first loop.
         		curMsg.setTime(ft.parse(p1.get("DATE").toString()));
            	    
            	    // Severity checks run only for new messages and only when 2751 is among the
            	    // resource's attributes; the insert below runs for every row either way.
            	    if(curMsg.after(lastMsg) && attrs.contains("2751")){
            	    	long msgseverity = ((Integer)p1.get("SEVERITY")).longValue();
            	    	if(msgseverity>bpemaxvalue){
            	    		  bpemaxvalue = msgseverity;
          	            }
          	          if(configuredAttributes.containsKey("2751")){
          	            Properties p = (Properties)configuredAttributes.get("2751");
          	            // Critical is tried first, then warning, then clear, and the first match
          	            // wins. A missing value property makes Long.parseLong throw, and the outer
          	            // catch then ends the loop, skipping the remaining inserts.
          	            if(apply.doesThresholdMatch(msgseverity, p.getProperty("criticalcondition"), Long.parseLong(p.getProperty("criticalvalue")))){
          	                bpecritical = true;
          	              sbbpecriticalmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;MessageID&nbsp;"+(p1.get("MSG_ID"))+" in (Severity&nbsp;"+msgseverity+")&nbsp; at "+(p1.get("DATE"))+"&nbsp;</td></tr>");
          	            }
          	            else if(apply.doesThresholdMatch(msgseverity, p.getProperty("warningcondition"), Long.parseLong(p.getProperty("warningvalue")))){
          	                bpewarning = true;
          	                sbbpewarningmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;MessageID&nbsp;"+(p1.get("MSG_ID"))+" in (Severity&nbsp;"+msgseverity+")&nbsp; at "+(p1.get("DATE"))+"&nbsp;</td></tr>");
          	            }
          	            else if(apply.doesThresholdMatch(msgseverity, p.getProperty("clearcondition"), Long.parseLong(p.getProperty("clearvalue")))){
          	            	bpeclear = true;
          	            }
          	             // Runs once for each new message when 2751 is configured.
          	             new AMRCAnalyser().applyRCA(resid.intValue(), 2702,collectionTime1);
          	            }
            	    	}
            	    String SqlStringForDbm = null;
            	    // Positional values: the column order of AM_AS400_MESSAGES must match this
            	    // list, ending with the collection time; SEVERITY is the only unquoted field
            	    // besides the ids.
            	    SqlStringForDbm = "insert into AM_AS400_MESSAGES values("+data.get("resourceid")+","+p1.get("ID")+",'"+escapeSqlLiteral(p1.get("MSG_ID"))+"',"+p1.get("SEVERITY")+",'"+escapeSqlLiteral(p1.get("TYPE"))+"','"+escapeSqlLiteral(p1.get("MESSAGE"))+"','"+escapeSqlLiteral(p1.get("DATE"))+"','"+escapeSqlLiteral(p1.get("DEFREPLY"))+"','"+escapeSqlLiteral(p1.get("ALERTOPTION"))+"','"+escapeSqlLiteral(p1.get("CURRENTUSER"))+"','"+escapeSqlLiteral(p1.get("FROMJOBNUM"))+"','"+escapeSqlLiteral(p1.get("FROMPGM"))+"','"+escapeSqlLiteral(p1.get("MSGKEY"))+"','"+escapeSqlLiteral(p1.get("REPLYSTATUS"))+"','"+escapeSqlLiteral(p1.get("FILENAME"))+"','"+escapeSqlLiteral(p1.get("MSGHELP"))+"',"+collectionTime1+")";
                    
                    toinsertbat.addBatch(SqlStringForDbm);
            }
            // Turns the accumulated critical and warning rows into the HTML messages kept in the
            // fields.
            if(attrs.contains("2751")){
            	bpecriticalmessage = GenURLForHTML.genURLAS400(sbbpecriticalmessage,hostname,"AS400","msgsevcrt");
            	bpewarningmessage = GenURLForHTML.genURLAS400(sbbpewarningmessage,hostname,"AS400","msgsevwrg");
            }
        } 
        catch (Exception e) {
            AMLog.debug("AS400 DataCollector : Problem in collecting Message Queue for AS400 server : " + data.get("hostname") + "due to error : " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Same cleanup as monJobDetails: disconnect the host and release the result set on
            // every path.
            as400.disconnectAllServices();
            AMConnectionPool.closeStatement(rs);
        }
        return data;
    }

    /**
     * Builds SQL literal text: String.valueOf turns null into "null", a single quote is doubled
     * ("O'Brien" becomes "O''Brien"), and under mysql a backslash is doubled too ("a\b" becomes
     * "a\\b").
     */
    private String escapeSqlLiteral(Object value) {
        String s = String.valueOf(value);
        if (dbservertype != null && dbservertype.equalsIgnoreCase("mysql")) {
            s = s.replace("\\", "\\\\");
        }
        return s.replace("'", "''");
    }
    
}
