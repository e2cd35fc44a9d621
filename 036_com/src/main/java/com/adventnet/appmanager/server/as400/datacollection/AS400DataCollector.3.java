/*
 * Gathers job data from an AS400 server through the IBM Toolbox JobList, evaluates per-job and
 * server-level thresholds, and queues SQL rows on a caller-supplied Statement batch. jobdetails
 * reads each job, records a detail map, registers the job as its own monitored resource, and
 * applies status, pool, priority and thread thresholds to it. It then counts jobs by status list
 * and by type, and writes those counts back into the caller's data map. Priority and thread
 * results build up in instance fields rather than the returned map. escapeSqlLiteral quotes every
 * string spliced into the SQL text, and its behaviour depends on dbservertype, which jobdetails
 * sets first.
 */
package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.JobList;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Holds per-collection state in instance fields, so one instance carries the priority and thread
 * results of its last jobdetails call until something else reads or replaces them.
 */
public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants
{

    /**
     * Looked up by attribute id strings "2786" and "2787"; each value must be a Properties with
     * criticalcondition, criticalvalue, warningcondition, warningvalue, clearcondition and
     * clearvalue, because the values are passed straight to Long.parseLong.
     */
    Hashtable configuredAttributes = new Hashtable();



    /**
     * Priority results (attribute 2786): jobdetails only sets these flags to true, appends rows to
     * the buffers, raises primaxvalue, and replaces the two message strings when 2786 is
     * configured; it never resets any of them.
     */
    boolean pricritical=false;
    boolean priwarning=false;
    boolean priclear=false;
    String pricriticalmessage="";
    String priwarningmessage="";
    StringBuffer sbpricriticalmessage=new StringBuffer();
    StringBuffer sbpriwarningmessage=new StringBuffer();
    long primaxvalue=0;

    /**
     * Thread-count counterparts of the priority fields, driven by attribute 2787 with the same
     * set-only behaviour.
     */
    boolean thrcritical=false;
    boolean thrwarning=false;
    boolean thrclear=false;
    String thrcriticalmessage="";
    String thrwarningmessage="";
    StringBuffer sbthrcriticalmessage=new StringBuffer();
    StringBuffer sbthrwarningmessage=new StringBuffer();
    long thrmaxvalue=0;

    /**
     * Replaced at the start of each jobdetails call by the lists in dataget; a missing key leaves
     * null, and the first contains call then throws into the outer catch.
     */
    ArrayList clearlst = new ArrayList();
    ArrayList warnglst = new ArrayList();
    ArrayList critllst = new ArrayList();
    /**
     * Overwritten from the am.dbserver.type system property on each jobdetails call, so it can
     * become null; null or any non-mysql value selects the bracketed [USER] SQL and skips
     * backslash escaping.
     */
    String dbservertype="mysql";


    /*
     * Collects the active jobs of the AS400 server (at most 2000), applies the job
     * thresholds, counts jobs per type and status and batches the job rows for insertion.
     */
    public Map jobdetails(AS400 as400,Map data,long collectionTime1,ArrayList attrsall,Statement toinsertbat,Map dataget) {
         int Autostartc = 0;
         int Batchc = 0;
         int Interactivec = 0;
         int Subsystemc = 0;
         int spoolrdc = 0;
         int Systemc = 0;
         int splwr = 0;
         int spfsys = 0;
         List jobDetails = new ArrayList();
         Integer resid =(Integer)data.get("resourceid");
         int jobrid = 0;
         AMThresholdApplier apply=new AMThresholdApplier();
         ArrayList attrs = getThresholdAttributeIDs(resid);
         int jobcount = 0;
         Enumeration list = null;
         dbservertype = System.getProperty("am.dbserver.type");
         JobList joblist =null;
         try {
             clearlst = (ArrayList)dataget.get("clearlst");
             warnglst = (ArrayList)dataget.get("warnglst");
             critllst = (ArrayList)dataget.get("critllst");

             String hostname = (String)data.get("hostname");
             StringBuffer strc = new StringBuffer();
             StringBuffer strw = new StringBuffer();
             StringBuffer strcl = new StringBuffer();
             String jobtype = "";
             String jclearmsg = "";
             String jwarmsg = "";
             String jcrtmsg = "";
             long clearcnt =0;
             long warningcnt = 0;
             long criticalcnt = 0;
             joblist = new JobList(as400);
             // Sets selection codes 5, 6 and 7 before getJobs, so the enumeration holds only the
             // jobs that match them.
             joblist.addJobSelectionCriteria(5, Boolean.TRUE);
             joblist.addJobSelectionCriteria(6, Boolean.FALSE);
             joblist.addJobSelectionCriteria(7, Boolean.FALSE);
             list = joblist.getJobs();
             AMLog.debug("AS400 DataCollector : J0b List length for host "+hostname + ":"+joblist.getLength());
             // jobcount rises once per job, so at most 2000 jobs are processed; any further jobs
             // in the enumeration are never read.
             while( (list.hasMoreElements()) && jobcount!=2000) {
                 Map p = new HashMap();
                 String name="";
                 String status="";
                 String number = "";
                 Job j = (Job) list.nextElement();
                 // Fetches the job's attributes from the server so that the getters below return
                 // loaded values.
                 j.loadInformation();
                  // Each recognised type code maps to a display name and one counter; an empty
                  // code becomes "Not Valid" and increments no counter.
                  if (j.getType().equals("")) {
                         jobtype = "Not Valid";
                     } else if (j.getType().equals("A")) {
                         jobtype = "Autostart";
                         Autostartc++;
                     } else if (j.getType().equals("B")) {
                         jobtype = "Batch";
                         Batchc++;
                     } else if (j.getType().equals("I")) {
                         jobtype = "Interactive";
                         Interactivec++;
                     } else if (j.getType().equals("M")) {
                         jobtype = "Subsystem";
                         Subsystemc++;
                     } else if (j.getType().equals("R")) {
                         jobtype = "Spooled Reader";
                         spoolrdc++;
                     } else if (j.getType().equals("S")) {
                         jobtype = "System";
                         Systemc++;
                     } else if (j.getType().equals("W")) {
                         jobtype = "Spooled Writer";
                         splwr++;
                     } else if (j.getType().equals("X")) {
                         jobtype = "Source PF System";
                         spfsys++;
                     }

                jobcount++;

                // ID is the 1-based position in the enumeration and later becomes the row ID
                // column of AM_AS400_JOBS.
                p.put("ID", jobcount);
                // Each getter is guarded on its own, so one failing attribute stores a "-" or 0
                // placeholder without losing the rest of the row.
                try {
                    p.put("NAME", j.getName());
                    name = j.getName();
                } catch (Exception e) {
                    p.put("NAME", "-");
                    name = "-";
                }
                try {
                    p.put("USER", j.getUser());
                } catch (Exception e) {
                    p.put("USER", "-");
                }
                try {
                    p.put("NUMBER", j.getNumber());
                    number = j.getNumber();
                } catch (Exception e) {
                    p.put("NUMBER", "-");
                    number = "-";
                }
                try {
                    p.put("TYPE", jobtype);
                } catch (Exception e) {
                    p.put("TYPE", "-");
                }
                try {
                    p.put("STATUS", j.getValue(101));
                    // A null status makes trim throw, which lands in the catch and records "-".
                    status = (String) j.getValue(101);
                    status = status.trim();
                } catch (Exception e) {
                    p.put("STATUS", "-");
                    status = "-";
                }
                try {
                    p.put("POOL_ID", j.getPoolIdentifier());
                } catch (Exception e) {
                    p.put("POOL_ID", 0);
                }
                try {
                    p.put("FUNCTION", j.getFunctionName());
                } catch (Exception e) {
                    p.put("FUNCTION", "-");
                }
                try {
                    p.put("PRIORITY", j.getRunPriority());
                } catch (Exception e) {
                    p.put("PRIORITY", 0);
                }
                try {
                    p.put("THREADS", j.getValue(2008));
                } catch (Exception e) {
                    p.put("THREADS", 0);
                }
                try {
                    p.put("QUEUE", j.getQueue());
                } catch (Exception e) {
                    p.put("QUEUE", "-");
                }

                jobDetails.add(p);
                String job_name = null;
                String user_name = j.getUser();
                // A job number of "000123" parses to 123, so the key ends in "-123"; if the number
                // fell back to "-", parseInt throws and the outer catch ends the whole collection.
                int job_number = Integer.valueOf(Integer.parseInt(number));
                // For host h1, job PAYROLL, user OPS and number 123, disp_name is "h1:JOB-PAYROLL"
                // and job_name is "h1:JOB-PAYROLL-OPS-123", so the same job name under different
                // users or numbers stays distinct.
                String disp_name = hostname+":"+"JOB"+"-"+name;
                job_name=hostname+":"+"JOB"+"-"+name+"-"+user_name+"-"+job_number;


                // A result of -1 skips the per-job thresholds and the monitoring-table update, but
                // the status counting further down still runs for this job.
                jobrid = DataCollectionDBUtil.CheckandinsertAMMO(job_name,"AS400_Job",disp_name,resid.intValue(),false);

                if(jobrid!=-1) {
                       try{
                            // Status is matched as a string pattern; on failure attribute 2820
                            // still receives a value of 0, so it is never left without a reading
                            // for this poll.
                            apply.applyPatternMatcher(jobrid,2820,status,collectionTime1,"");
                       }catch(Exception e){
                           apply.applyThreshold(jobrid,2820,(long) 0,collectionTime1);
                           AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 job status for host : " + data.get("hostname")+" Resource id : "+data.get("resourceid")+" due to error : " + e.getMessage());
                           e.printStackTrace();
                       }
                       // Pool, priority and thread readings follow the same pattern: apply the
                       // real value, or 0 with a log entry if reading it throws.
                       try {
                           apply.applyThreshold(jobrid,2821,j.getPoolIdentifier(),collectionTime1);
                       } catch (Exception e) {
                           apply.applyThreshold(jobrid,2821,(long) 0,collectionTime1);
                           AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 job pool for host : " + data.get("hostname")+" Resource id : "+data.get("resourceid")+" due to error : " + e.getMessage());
                           e.printStackTrace();
                       }
                       try {
                           apply.applyThreshold(jobrid,2822,j.getRunPriority(),collectionTime1);
                       } catch (Exception e) {
                           apply.applyThreshold(jobrid,2822,(long) 0,collectionTime1);
                           AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 job priority for host : " + data.get("hostname")+" Resource id : "+data.get("resourceid")+" due to error : " + e.getMessage());
                           e.printStackTrace();
                       }
                       try {
                           int thread = Integer.parseInt(j.getValue(2008).toString());
                           apply.applyThreshold(jobrid,2823,thread,collectionTime1);
                       } catch (Exception e) {
                           apply.applyThreshold(jobrid,2823,(long) 0,collectionTime1);
                           AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 job thread for host : " + data.get("hostname")+" Resource id : "+data.get("resourceid")+" due to error : " + e.getMessage());
                           e.printStackTrace();
                       }

                     // Runs after attributes 2820–2823 have been applied, so the root-cause
                     // analysis for 2824 sees this poll's values.
                     new AMRCAnalyser().applyRCA(jobrid,2824,collectionTime1);



                        String SqlStringForDbm = null;

                        // Both branches build the same UPDATE keyed by the job's resource id; only
                        // the quoting of the USER column differs between MySQL and other servers.
                        if ((dbservertype != null) && (dbservertype.equalsIgnoreCase("mysql"))) {
                            SqlStringForDbm = "update AM_AS400_JOBSMONITORING set USER = '"+escapeSqlLiteral(j.getUser())+"' , TYPE ='"+escapeSqlLiteral(jobtype)+"', STATUS = '"+escapeSqlLiteral(status)+"', POOL = '"+ j.getPoolIdentifier()+"', FUNCTION_COLUMN = '"+ escapeSqlLiteral(j.getFunctionName())+"', PRIORITY = "+j.getRunPriority()+" , THREADS= "+j.getValue(2008)+", QUEUE ='"+escapeSqlLiteral(j.getQueue())+"', COLLECTIONTIME = "+collectionTime1+" where RESOURCEID = "+jobrid+"";
                            toinsertbat.addBatch(SqlStringForDbm);
                        } else {
                            SqlStringForDbm = "update AM_AS400_JOBSMONITORING set [USER] = '"+escapeSqlLiteral(j.getUser())+"' , TYPE ='"+escapeSqlLiteral(jobtype)+"', STATUS = '"+escapeSqlLiteral(status)+"', POOL = '"+ j.getPoolIdentifier()+"', FUNCTION_COLUMN = '"+ escapeSqlLiteral(j.getFunctionName())+"', PRIORITY = "+j.getRunPriority()+" , THREADS= "+j.getValue(2008)+", QUEUE ='"+escapeSqlLiteral(j.getQueue())+"', COLLECTIONTIME = "+collectionTime1+" where RESOURCEID = "+jobrid+"";
                            toinsertbat.addBatch(SqlStringForDbm);
                         }
               }

                // The lists are checked in the order clear, warning, critical, so a status in more
                // than one list is counted only in the first; an HTML row is collected only when
                // that count's attribute is in attrs.
                if (clearlst.contains(status)) {
                    clearcnt = clearcnt +1 ;
                    if (attrs.contains("2781")){
                       strc.append("<tr><td class='whitegrayrightalign-process'>&nbsp;Job&nbsp;"+name+"&nbsp;(Number&nbsp;"+number+")&nbsp;in&nbsp;"+status+"</td></tr>");
                    }
                } else if (warnglst.contains(status)) {
                    warningcnt = warningcnt +1;
                     if (attrs.contains("2782")){
                        strw.append("<tr><td class='whitegrayrightalign-process'>&nbsp;Job&nbsp;"+name+"&nbsp;(Number&nbsp;"+number+")&nbsp;in&nbsp;"+status+"</td></tr>");
                    }
                } else if (critllst.contains(status)) {
                    criticalcnt = criticalcnt +1;
                    if (attrs.contains("2783")){
                     strcl.append("<tr><td class='whitegrayrightalign-process'>&nbsp;Job&nbsp;"+name+"&nbsp;(Number&nbsp;"+number+")&nbsp;in&nbsp;"+status+"</td></tr>");
                    }
                } else {
                    AMLog.debug("AS400 DataCollector : The Job Status "+status+" is not available in the AS400Server.properties List");
                }
             }

             AMLog.debug("AS400 DataCollector : JOB Count for host "+hostname+ ":"+jobcount );

             // The per-status counts are applied at the server resource (resid), each with an HTML
             // message built from the rows collected above.
             if (attrs.contains("2781")){
                 jclearmsg = GenURLForHTML.genURLAS400(strc,hostname, "AS400","jobclear");
                 apply.applyThreshold(resid.intValue(),2781,clearcnt,collectionTime1,jclearmsg);
             }
             if (attrs.contains("2782")){
                 jwarmsg = GenURLForHTML.genURLAS400(strw,hostname, "AS400","Jobwarning");
                 apply.applyThreshold(resid.intValue(),2782,warningcnt,collectionTime1,jwarmsg);
             }
             if (attrs.contains("2783")){
                 jcrtmsg = GenURLForHTML.genURLAS400(strcl,hostname, "AS400","Jobcritical");
                 apply.applyThreshold(resid.intValue(),2783,criticalcnt,collectionTime1,jcrtmsg);
             }

                // Publishes the detail list and all counters into the caller's data map, which is
                // also the return value.
                data.put("jobdetails", jobDetails);
                data.put("clearcnt", clearcnt);
                data.put("warningcnt", warningcnt);
                data.put("criticalcnt", criticalcnt);
                data.put("Autostartc", Autostartc);
                data.put("Batchc", Batchc);
                data.put("Interactivec", Interactivec);
                data.put("Subsystemc", Subsystemc);
                data.put("spoolrdc", spoolrdc);
                data.put("Systemc", Systemc);
                data.put("splwr", splwr);
                data.put("spfsys", spfsys);

                // detailList is the same list object as jobDetails, so indexing jobDetails by j
                // walks every collected row.
                List detailList = (ArrayList) data.get("jobdetails");
                for(int j=0;j<detailList.size();j++) {
                Map jobInfo = new HashMap();
                jobInfo = (HashMap)jobDetails.get(j);

           if (attrs.contains("2786")) {
                   // primaxvalue keeps the highest priority seen; for priorities 20, 50 and 10
                   // with a starting value of 0 it ends at 50, and because it is a field it keeps
                   // a higher value from an earlier call.
                   long jpriority = ((Integer)jobInfo.get("PRIORITY")).longValue();
                   if(jpriority > primaxvalue){
                       primaxvalue= jpriority ;
                   }
                   if(configuredAttributes.containsKey("2786"))
                    {
                        Properties p = (Properties) configuredAttributes.get("2786");

                        // Critical is tested first, then warning, then clear, so a job gets only
                        // the first level it matches; only critical and warning add a row to the
                        // message buffer.
                        if(apply.doesThresholdMatch(jpriority,p.getProperty("criticalcondition"),Long.parseLong(p.getProperty("criticalvalue")))){
                            pricritical=true;
                            sbpricriticalmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;Job&nbsp;"+jobInfo.get("NAME")+"&nbsp;(Number&nbsp;"+jobInfo.get("NUMBER")+")"+"&nbsp;in&nbsp; &nbsp; Priority&nbsp;"+jpriority+"&nbsp;</td></tr>");
                        }else if(apply.doesThresholdMatch(jpriority,p.getProperty("warningcondition"),Long.parseLong(p.getProperty("warningvalue")))){
                            priwarning=true;
                            sbpriwarningmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;Job&nbsp;"+jobInfo.get("NAME")+"&nbsp;(Number&nbsp;"+jobInfo.get("NUMBER")+")"+"&nbsp;in&nbsp; &nbsp;Priority&nbsp;"+jpriority+"&nbsp;</td></tr>");

                        }else if(apply.doesThresholdMatch(jpriority,p.getProperty("clearcondition"),Long.parseLong(p.getProperty("clearvalue")))){
                          priclear=true;

                        }
                   }
               }
           if (attrs.contains("2787")) {
                   // Thread evaluation mirrors the priority block, using the THREADS value,
                   // thrmaxvalue and the 2787 properties.
                   long jthreads = ((Integer)jobInfo.get("THREADS")).longValue();
                   if(jthreads > thrmaxvalue){
                       thrmaxvalue= jthreads ;
                   }
                   if(configuredAttributes.containsKey("2787"))
                    {
                        Properties p = (Properties) configuredAttributes.get("2787");

                        if(apply.doesThresholdMatch(jthreads,p.getProperty("criticalcondition"),Long.parseLong(p.getProperty("criticalvalue")))){
                            thrcritical=true;
                            sbthrcriticalmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;Job&nbsp;"+jobInfo.get("NAME")+"&nbsp;(Number&nbsp;"+jobInfo.get("NUMBER") +")"+"&nbsp;in&nbsp;Threads&nbsp;"+jthreads+"&nbsp;</td></tr>");
                        }else if(apply.doesThresholdMatch(jthreads,p.getProperty("warningcondition"),Long.parseLong(p.getProperty("warningvalue")))){
                            thrwarning=true;
                            sbthrwarningmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;Job&nbsp;"+jobInfo.get("NAME")+"&nbsp;(Number&nbsp;"+jobInfo.get("NUMBER")+")" +"&nbsp;in &nbsp;Threads&nbsp;"+jthreads+"&nbsp;</td></tr>");

                        }else if(apply.doesThresholdMatch(jthreads,p.getProperty("clearcondition"),Long.parseLong(p.getProperty("clearvalue")))){
                          thrclear=true;

                        }
                   }
               }

                 String SqlStringForDbm = null;
                 // Values go in positional column order; ID, NUMBER, PRIORITY, THREADS and the
                 // collection time are inlined unquoted, while text values pass through
                 // escapeSqlLiteral.
                 SqlStringForDbm = "insert into AM_AS400_JOBS values(" + data.get("resourceid") + "," + jobInfo.get("ID") + ",'" + escapeSqlLiteral(jobInfo.get("NAME")) + "','" + escapeSqlLiteral(jobInfo.get("USER")) + "'," + jobInfo.get("NUMBER") + ",'" + escapeSqlLiteral(jobInfo.get("TYPE")) + "','" + escapeSqlLiteral(jobInfo.get("STATUS")) + "','" + escapeSqlLiteral(jobInfo.get("POOL_ID")) + "','" + escapeSqlLiteral(jobInfo.get("FUNCTION")) + "'," + jobInfo.get("PRIORITY") + "," + jobInfo.get("THREADS") + ",'" + escapeSqlLiteral(jobInfo.get("QUEUE")) + "',"+ collectionTime1 + ")";
                 toinsertbat.addBatch(SqlStringForDbm);
             }

            // Converts the accumulated buffers into HTML message strings held in the instance
            // fields; nothing here applies a threshold with them.
            if (attrs.contains("2786")) {
                    pricriticalmessage =GenURLForHTML.genURLAS400(sbpricriticalmessage,hostname, "AS400","jobpricrt");
                    priwarningmessage=GenURLForHTML.genURLAS400(sbpriwarningmessage,hostname, "AS400","jobpriwrg");
             }

            if (attrs.contains("2787")) {
                    thrcriticalmessage =GenURLForHTML.genURLAS400(sbthrcriticalmessage,hostname, "AS400","jobthreadcrt");
                    thrwarningmessage=GenURLForHTML.genURLAS400(sbthrwarningmessage,hostname, "AS400","jobthreadwrg");
             }

         } catch (Exception e) {
             AMLog.debug("AS400 DataCollector : Problem in collecting Job Details for AS400 server : " + data.get("hostname") + " due to error : " + e.getMessage());
             e.printStackTrace();
             // On any failure the type counters reached so far are still published, but
             // jobdetails, the status counts and unprocessed jobs are not.
             data.put("Autostartc", Autostartc);
             data.put("Batchc", Batchc);
             data.put("Interactivec", Interactivec);
             data.put("Subsystemc", Subsystemc);
             data.put("spoolrdc", spoolrdc);
             data.put("Systemc", Systemc);
             data.put("splwr", splwr);
             data.put("spfsys", spfsys);

           return data;
         }finally {
            // The finally runs on both the normal and the error return; if the JobList was never
            // built, the resulting exception from close is caught here.
            try {
                joblist.close();
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AS400 DataCollector : Problem in closing job list :  due to error : " + e.getMessage());
            }
            // Every call ends by disconnecting all services on the caller's AS400 object, so the
            // caller must reconnect before using it again.
            as400.disconnectAllServices();
         }
        return data;
    }

    /**
     * String.valueOf turns null into "null". Single quotes are doubled for every server, so
     * O'Brien becomes O''Brien. For MySQL, backslashes are doubled first, so a\b becomes a\\b;
     * doing this before the quote step keeps a trailing backslash from escaping the closing quote.
     */
    private String escapeSqlLiteral(Object value) {
        String s = String.valueOf(value);
        if ((dbservertype != null) && (dbservertype.equalsIgnoreCase("mysql"))) {
            s = s.replace("\\", "\\\\");
        }
        return s.replace("'", "''");
    }


}
