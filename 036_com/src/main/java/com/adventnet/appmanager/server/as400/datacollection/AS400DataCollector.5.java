/*
 * Collects two data sets from an AS400 host through the com.ibm.as400.access classes: the messages
 * on the QSYSOPR queue that need a reply, and the list of subsystems with their job counts and
 * status. Each collector turns what it reads into row maps, stores the list in the caller's data
 * map, and queues SQL statements on the caller's batch Statement. Along the way it applies
 * thresholds, pattern matchers and RCA through AMThresholdApplier and AMRCAnalyser. The bpe* and
 * saj* fields keep flags, maxima and HTML rows between calls, and neither collector clears them.
 * Each call ends by disconnecting all services of the AS400 object it was given.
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
import com.ibm.as400.access.MessageQueue;
import com.ibm.as400.access.QueuedMessage;
import com.ibm.as400.access.Subsystem;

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
 * This Class will contain the methods to collect various data from the AS400
 */

public class AS400DataCollector implements ApplnDataCollectionInf,HostResourceConstants 
{		
	/**
	 * Maps an attribute id string ("2751" or "2704") to Properties holding
	 * criticalcondition/criticalvalue, warningcondition/warningvalue and
	 * clearcondition/clearvalue. The values are parsed with Long.parseLong, so a missing or
	 * non-numeric value throws and ends up in the collector's outer catch.
	 */
	Hashtable configuredAttributes = new Hashtable(); 

	//BPE Need attrid 2751 && SajSubSystem Attr Id 2704//
  	boolean bpecritical = false;
  	/**
  	 * Set by messageNeedReply once a newer message's severity matches a level of attribute 2751. A
  	 * flag that becomes true stays true for the life of this object.
  	 */
  	boolean bpewarning = false;
  	boolean bpeclear = false;
  	/**
  	 * Hold the genURLAS400 output built from the two StringBuffers below, once all messages have
  	 * been checked.
  	 */
  	String bpecriticalmessage = "";
  	String bpewarningmessage = "";
  	StringBuffer sbbpecriticalmessage = new StringBuffer();
  	StringBuffer sbbpewarningmessage = new StringBuffer();
  	/**
  	 * Highest severity seen among new messages; it only grows. For example, severities 30, 99 and
  	 * 50 leave it at 99.
  	 */
  	long bpemaxvalue = 0;
  	/**
  	 * The same flags, buffers and maximum as the bpe fields, filled by subsystem() from
  	 * per-subsystem active job counts under attribute 2704.
  	 */
  	boolean sajcritical = false;
  	boolean sajwarning = false;
  	boolean sajclear = false;
  	String sajcriticalmessage = "";
  	String sajwarningmessage = "";
  	StringBuffer sbsajcriticalmessage = new StringBuffer();
  	StringBuffer sbsajwarningmessage = new StringBuffer();

  	long sajmaxvalue = 0;
  	
  /**
   * Reads the reply-needed messages and compares each message's date with the newest DATE already
   * stored for this resource. Only newer messages feed the pattern matcher and the severity
   * thresholds, but every message read is queued for insert. On failure it logs and returns data
   * as filled so far.
   */
  public Map messageNeedReply(AS400 as400,Map data,long collectionTime1, String hostname, Statement toinsertbat)
  {
	  List messages = new ArrayList();
	  AMThresholdApplier apply = new AMThresholdApplier();
	  Integer resid = (Integer)data.get("resourceid");
	  ArrayList attrs = getThresholdAttributeIDs(resid);
	  int mextcount=0;
	  Enumeration list=null;
	  // Indexed by the message type code. Only codes up to 14 are accepted below, so for example
	  // type 5 maps to "Inquiry".
	  String [] messagetype={"","Completion","Diagnostic","","Informational","Inquiry","Senders copy","","Request","","Request with prompting","","","","Notify","Escape","","","","","","Reply not validity checked","Reply validity checked","Reply message default used","Reply system default used","Reply from system reply list" };
	  String query ="";
	  String mesgInfo ="";
	  ResultSet rs = null;
 	  Calendar lastMsg = Calendar.getInstance();
 	  Calendar curMsg = Calendar.getInstance();
 	  // The same pattern formats new dates and parses the stored ones, so both sides of a
 	  // comparison use two-digit years and whole seconds.
 	  SimpleDateFormat ft = new SimpleDateFormat ("dd/MM/yy' 'HH:mm:ss");
 	  StringBuffer matchedMsgs = new StringBuffer();
 	  try
 	  {
 		try{
 			// Scans every stored DATE for this resource and keeps the latest one; rows with a null
 			// DATE are skipped.
 			query = "select DATE from AM_AS400_MESSAGES where RESOURCEID = "+resid;
 			rs =  AMConnectionPool.executeQueryStmt(query);	
 			boolean found = false;
 			while(rs.next()){
 				String d = rs.getString("DATE");
 				if(d == null)
 					continue;
 				Calendar c = Calendar.getInstance();
 				c.setTime(ft.parse(d));
 				if(!found || c.after(lastMsg)){
 					lastMsg = c;
 					found = true;
 				}
 			}
 			// With no stored dates, lastMsg falls back to a fixed early timestamp, so every queued
 			// message counts as new.
 			if(!found){
 				lastMsg.setTime(ft.parse("01/01/00 00:01:01"));
 			}
 		}catch(Exception e){
 			// Any failure while reading or parsing the stored dates also falls back to the early
 			// timestamp.
 			try{
 				lastMsg.setTime(ft.parse("01/01/00 00:01:01"));
 			}
 			catch(Exception ex)
 			{
 				AMLog.debug("AS400 DataCollector : Problem in getting the time of last message that needs reply collected  : "+e.getMessage());
 				ex.printStackTrace();
 			}
 			
 		}
		try
		{
			MessageQueue mq = new MessageQueue(as400);
			mq.setPath("/QSYS.LIB/QSYSOPR.MSGQ");
			mq.setListDirection(false);
			// Selects only messages that need a reply, plus the sender's copies of such messages.
			mq.setSelectMessagesNeedReply(true);
			mq.setSelectMessagesNoNeedReply(false);
			mq.setSelectSendersCopyMessagesNeedReply(true); //For Sender's Copy Messages
			list= mq.getMessages();
			mq.close();
		}
		catch ( Exception exp )
      		{
			throw exp;
      		}
		
		// Stops after 2000 accepted messages. Skipped types do not count toward the limit.
		while (list.hasMoreElements() && mextcount!=2000) 
		{
			Map entry = new HashMap();
			QueuedMessage msg = (QueuedMessage) list.nextElement();
			// Type codes above 14 are skipped entirely and are neither counted nor stored.
			if(msg.getType()<=14)
		     	{
				Calendar cal = msg.getDate();
				mextcount++;
				
				// A 1-based sequence within this collection run, written as the second column of
				// the insert.
				entry.put("ID",mextcount);
				
				entry.put("MSG_ID",msg.getID());
				entry.put("SEVERITY",msg.getSeverity());
				entry.put("TYPE",messagetype[msg.getType()]);

				String mesg = msg.getText();
				// Single quotes become spaces in both the text and the help, before they are
				// matched or stored.
				mesg = mesg.replace('\'',' ');
				entry.put("MESSAGE",mesg);
				
				
				entry.put("DATE",ft.format(cal.getTime()));
				entry.put("DEFREPLY",msg.getDefaultReply());
				entry.put("ALERTOPTION",msg.getAlertOption());
				entry.put("CURRENTUSER",msg.getCurrentUser());
				entry.put("FROMJOBNUM",msg.getFromJobNumber());
				entry.put("FROMPGM",msg.getFromProgram());
				String keyText = msg.getKey().toString();
				entry.put("MSGKEY",keyText);
				entry.put("REPLYSTATUS",msg.getReplyStatus());
				entry.put("FILENAME",msg.getFileName());
				
				String mesgh = msg.getHelp();
				mesgh = mesgh.replace('\'',' ');
				entry.put("MSGHELP",mesgh);
				
				
				curMsg.setTime(cal.getTime());
				try{
					// matchedMsgs keeps growing across the loop, so each pattern-matcher call for
					// attribute 2819 gets a link that covers all matches so far. A failure for one
					// message is printed and the loop goes on.
					if(curMsg.after(lastMsg)){
						matchedMsgs.append("<tr><td class='whitegrayrightalign-process'>"+"&nbsp;"+"MessageID"+"&nbsp;"+msg.getID()+" "+"contains Message"+"&nbsp;("+htmlText(mesg)+")"+"&nbsp;"+" at "+ft.format(cal.getTime())+"&nbsp;"+"</td></tr>");
			        	mesgInfo = GenURLForHTML.genURLAS400(matchedMsgs,hostname,"AS400","msgcontains");
						apply.applyPatternMatcher(resid.intValue(), 2819, mesg, collectionTime1, mesgInfo);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			
				

				messages.add(entry);
			}
		}
		AMLog.debug("AS400 DataCollector : MSG(Need Reply) Count for host "+hostname+":"+mextcount);
		data.put("messagequeue",messages);
		
		 // This is the same list object as messages, which is why the loop can index either one.
		 List messageList = (ArrayList)data.get("messagequeue");


	      for(int i=0;i<messageList.size();i++)
	      {
	    	  Map m = new HashMap();
	    	  m = (HashMap)messages.get(i);

	    	  // The date is parsed back from its formatted string, which drops sub-second
	    	  // precision before it is compared with lastMsg.
	    	  curMsg.setTime(ft.parse(m.get("DATE").toString()));
	    	  if(curMsg.after(lastMsg) && attrs.contains("2751")){
	    	 
	    	  long msgseverity = ((Integer)m.get("SEVERITY")).longValue();
        	  if(msgseverity > this.bpemaxvalue)
					this.bpemaxvalue = msgseverity;
        	  		
		  	  if(configuredAttributes.containsKey("2751")) // Sev wise msg
		  	  {
		  		  Properties p = (Properties)configuredAttributes.get("2751");
        	  		// Levels are tried in the order critical, warning, clear, and only the first
        	  		// match counts for a message. A match adds an HTML row to that level's buffer.
        	  		if(apply.doesThresholdMatch(msgseverity,p.getProperty("criticalcondition"),Long.parseLong(p.getProperty("criticalvalue"))))
        	  		{
        	  			this.bpecritical = true;
        	  			sbbpecriticalmessage.append("<tr><td class='whitegrayrightalign-process'>"+"&nbsp;"+"MessageID"+"&nbsp;"+m.get("MSG_ID")+" "+"in (Severity"+"&nbsp;"+msgseverity+")"+"&nbsp;"+" at "+m.get("DATE")+"&nbsp;"+"</td></tr>");
        	  		}
        	  	else if(apply.doesThresholdMatch(msgseverity,p.getProperty("warningcondition"),Long.parseLong(p.getProperty("warningvalue"))))
        	  		{
        	  			this.bpewarning = true;
        	  			sbbpewarningmessage.append("<tr><td class='whitegrayrightalign-process'>"+"&nbsp;"+"MessageID"+"&nbsp;"+m.get("MSG_ID")+" "+"in (Severity"+"&nbsp;"+msgseverity+")"+"&nbsp;"+" at "+m.get("DATE")+"&nbsp;"+"</td></tr>");
        	  		}
        	  	else if(apply.doesThresholdMatch(msgseverity,p.getProperty("clearcondition"),Long.parseLong(p.getProperty("clearvalue"))))
        	  		{
        	  			this.bpeclear = true;
        	  		}
        	  	
        	  // Runs RCA on the host resource after each new message that has configured
        	  // thresholds.
        	  new AMRCAnalyser().applyRCA(resid.intValue(),2702,collectionTime1);
		  	  	}
	    	  }
	    	  
        	  String SqlStringForDbm = null;
        	  
        	  // Every collected message is inserted whether it is new or not. sqlText doubles
        	  // embedded quotes, so it's becomes it''s.
        	  SqlStringForDbm = "insert into AM_AS400_MESSAGES values("+data.get("resourceid")+","+m.get("ID")+",'"+sqlText(m.get("MSG_ID"))+"',"+m.get("SEVERITY")+",'"+sqlText(m.get("TYPE"))+"','"+sqlText(m.get("MESSAGE"))+"','"+sqlText(m.get("DATE"))+"','"+sqlText(m.get("DEFREPLY"))+"','"+sqlText(m.get("ALERTOPTION"))+"','"+sqlText(m.get("CURRENTUSER"))+"','"+sqlText(m.get("FROMJOBNUM"))+"','"+sqlText(m.get("FROMPGM"))+"','"+sqlText(m.get("MSGKEY"))+"','"+sqlText(m.get("REPLYSTATUS"))+"','"+sqlText(m.get("FILENAME"))+"','"+sqlText(m.get("MSGHELP"))+"',"+collectionTime1+")";

                 toinsertbat.addBatch(SqlStringForDbm);

	      }
        if(attrs.contains("2751")){	      
		  	   // Built only when attribute 2751 is monitored. It includes rows from earlier calls,
		  	   // because the buffers are not emptied here.
		  	   this.bpecriticalmessage = GenURLForHTML.genURLAS400(sbbpecriticalmessage,hostname,"AS400","msgsevcrt");
		  	   this.bpewarningmessage = GenURLForHTML.genURLAS400(sbbpewarningmessage,hostname,"AS400","msgsevwrg");
		  	   
        }
	} 
 	catch (Exception e) 
	{
		AMLog.debug("AS400 DataCollector : Problem in collecting Message Need Reply for AS400 server : "+data.get("hostname")+"due to error : "+e.getMessage());
		e.printStackTrace();
		// The finally block still runs before this return, so the connection is dropped and rs is
		// closed on the error path too.
		return data;
   	}
	finally
	{
		as400.disconnectAllServices();
       	AMConnectionPool.closeStatement(rs);
	} 
	return data;
  }
  
  /**
   * Lists all subsystems and records one row per subsystem. Each subsystem is also registered as a
   * child resource that gets status, current-jobs and maximum-jobs thresholds and a monitoring
   * update. It counts active and inactive subsystems for attributes 2795 and 2796, and checks
   * active jobs against attribute 2704.
   */
  public Map subsystem(AS400 as400,Map data,long collectionTime1,Statement toinsertbat)
  {
	  List subsystems = new ArrayList();
	  int subsystemrid=0;
	  Integer resid = (Integer)data.get("resourceid");
	  AMThresholdApplier apply = new AMThresholdApplier();
	  ArrayList attrs = getThresholdAttributeIDs(resid);
	  int subcount=0;
	  try
	  {
		  String hostname =(String)data.get("hostname");
		  String actmsg = "";
		  String inamsg = "";
		  final String ACTIVE = "*ACTIVE";
		  final String INACTIVE = "*INACTIVE";
		  long actsts= 0;
		  long inactsts = 0;
		  StringBuffer stract = new StringBuffer();
		  StringBuffer strina = new StringBuffer();
		  // This refresh sits outside the per-subsystem handling, so a failure here abandons the
		  // whole collection.
		  Subsystem controller = new Subsystem(as400, "/QSYS.LIB/QCTL.SBSD");
		  controller.refresh();
		  Subsystem [] sb = Subsystem.listAllSubsystems(as400);
		  AMLog.debug("AS400 DataCollector : Subsystem length for host "+hostname+":"+sb.length);
		  
		  // Processes at most 2000 subsystems.
		  for(int i=0;i<sb.length && subcount!=2000 ;i++)
		  {

			  int cur=0;
			  int max=0;
			  int cur1 = 0;
			  int max1 = 0;

			  // A failed refresh is only printed. The getters below then run and use fallbacks if
			  // they throw.
			  try {
				  sb[i].refresh();
			  }
			  catch(Exception e)
			  {
				  System.out.println("Subsystem description Error:"+e.getMessage());
			  }
			  String sts = "";
			  String name = "";
			  String lib = "";
			    Map row = new HashMap();
				subcount++;
				row.put("ID",subcount);
				try{
				row.put("SUBNAME", sb[i].getName());
				}
				catch(Exception e)
				{
					row.put("SUBNAME", "-");
					name="-";
				}
				// If the library cannot be read, the row gets "-" but the name strings use "_".
				try{
				row.put("SUBLIBRARY", sb[i].getLibrary());
				lib=sb[i].getLibrary();
				}
				catch(Exception e)
				{
					row.put("SUBLIBRARY", "-");
					lib="_";
				}
				try{
					// A negative or unreadable count is stored as 0.
					cur = sb[i].getCurrentActiveJobs();
					if(cur < 0)
						row.put("ACTIVE_JOBS", 0);
					else
						row.put("ACTIVE_JOBS", cur); 
				}
				catch(Exception e)
				{
					row.put("ACTIVE_JOBS", 0);
				}
				try{
					// The maximum active job count is stored under the TOTAL_STORAGE key and
					// column.
					max = sb[i].getMaximumActiveJobs();
					if(max < 0)
						row.put("TOTAL_STORAGE", 0);
					else
						row.put("TOTAL_STORAGE", max);
				}
				catch(Exception e){
					row.put("TOTAL_STORAGE", 0);
				}
				try{
					row.put("STATUS", sb[i].getStatus());
					sts = sb[i].getStatus();
					if(sts.equals(null))
						sts = ACTIVE;
				}
				catch(Exception e){
					// An unreadable status is treated as active.
					row.put("STATUS", ACTIVE);
					sts = ACTIVE;
				}
				subsystems.add(row);
			  
				String subsystem_name = null;
				String disp_name = null;
				disp_name = sb[i].getName()+"-"+lib;
				// Builds the child key as host:SUBSYSTEM-name-lib, for example
				// h1:SUBSYSTEM-QBATCH-QSYS with display name QBATCH-QSYS.
				subsystem_name = hostname+":"+"SUBSYSTEM"+"-"+(sb[i].getName())+"-"+lib;
			  
				// Returns the child resource id. With -1, the per-subsystem thresholds, RCA and
				// update are all skipped.
				subsystemrid = DataCollectionDBUtil.CheckandinsertAMMO(subsystem_name,"AS400_Subsystem",disp_name,resid.intValue(),false);
				if(subsystemrid != -1)
				{
					try
					{
						// Status is checked by pattern for attribute 2827. If that call throws, a
						// threshold of 0 is applied instead.
						apply.applyPatternMatcher(subsystemrid, 2827, sts, collectionTime1, "");
					}
					catch(Exception e)
					{
						apply.applyThreshold(subsystemrid, 2827, 0L, collectionTime1);
						AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 subsystem status for host : "+data.get("hostname")+" Resource id : "+data.get("resourceid")+" due to error : "+e.getMessage());
						e.printStackTrace();
					}
					try
					{
						// cur1 and max1 are the counts clamped at 0, and they are used for both
						// the thresholds and the update.
						if(cur < 0)
							cur1 = 0;
						else
							cur1 = cur;
						apply.applyThreshold(subsystemrid, 2825, cur1, collectionTime1);
					}
					catch(Exception e)
					{
						apply.applyThreshold(subsystemrid, 2825, 0L, collectionTime1);
						AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 subsystem current active jobs for host : "+data.get("hostname")+" Resource id : "+data.get("resourceid")+" due to error : "+e.getMessage());
						e.printStackTrace();
					}
					try
					{
						if(max < 0)
							max1 = 0;
						else
							max1 = max;
						apply.applyThreshold(subsystemrid, 2826, max1, collectionTime1);
					}
					catch(Exception e)
					{
						apply.applyThreshold(subsystemrid, 2826, 0L, collectionTime1);
						AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 subsystem maximun active jobs for host : "+data.get("hostname")+" Resource id : "+data.get("resourceid")+" due to error : "+e.getMessage());
						e.printStackTrace();
					}
					new AMRCAnalyser().applyRCA(subsystemrid,2828,collectionTime1);
					
		        	  String SqlStringForDbm = null;
		        	  // Updates the child's monitoring row, as opposed to the history insert that
		        	  // comes later.
		        	  SqlStringForDbm = "update AM_AS400_SUBSYSTEMMONITORING set ACTIVE_JOBS  = "+cur1+" , TOTAL_STORAGE = "+max1+", STATUS ='"+sqlText(sts)+"', COLLECTIONTIME = "+collectionTime1+" where RESOURCEID = "+subsystemrid+"";
		        	  toinsertbat.addBatch(SqlStringForDbm);
				}
				// Statuses other than *ACTIVE or *INACTIVE (case ignored) go into neither count;
				// they are only logged.
				if(sts.equalsIgnoreCase(ACTIVE)){
			        	actsts=actsts+1;
				    	if(attrs.contains("2795")){
					    	stract.append("<tr><td class='whitegrayrightalign-process'>"+"&nbsp;"+"Subsystem"+"&nbsp;"+row.get("SUBNAME")+"&nbsp;"+"(Library"+"&nbsp;"+lib+")"+"&nbsp;"+"in"+"&nbsp;"+sts+"</td></tr>");
				    	}
			        }
			   else if(sts.equalsIgnoreCase(INACTIVE)){
				       	inactsts=inactsts+1;
					   	if(attrs.contains("2796")){
					       	strina.append("<tr><td class='whitegrayrightalign-process'>"+"&nbsp;"+"Subsystem"+"&nbsp;"+row.get("SUBNAME")+"&nbsp;"+"(Library"+"&nbsp;"+lib+")"+"&nbsp;"+"in"+"&nbsp;"+sts+"</td></tr>");
					   	}
				   }
			   else{
				   AMLog.debug("AS400 DataCollector : The Unknown Subsystem Status ");
			   }

			}
		  AMLog.debug("AS400 DataCollector : SUBSYSTEM Count for host "+hostname+":"+subcount);
		  
	        // The counts are applied to the host resource, with HTML listing the subsystems, and
	        // only if each attribute is monitored.
	        if(attrs.contains("2795")){
		        actmsg = GenURLForHTML.genURLAS400(stract,hostname,"AS400","subsystemactive");
		        apply.applyThreshold(resid.intValue(), 2795, actsts, collectionTime1,actmsg);
	        }
	        if(attrs.contains("2796")){
		        inamsg = GenURLForHTML.genURLAS400(strina,hostname,"AS400","subsysteminactive");
		        apply.applyThreshold(resid.intValue(), 2796, inactsts, collectionTime1,inamsg);
	        }
	        
        	data.put("subsystem",subsystems);
			data.put("actsts",actsts);
	        data.put("inactsts",inactsts);

	      List subsystemList = (ArrayList)data.get("subsystem");
	      
	      for(int i=0;i<subsystemList.size();i++)
	      {
	    	  Map m = new HashMap();
	    	  m = (HashMap)subsystems.get(i);
	    	  // Applies the same critical, warning, clear order as for messages, but to each
	    	  // subsystem's stored active job count.
	    	  if(attrs.contains("2704")){
	        	  long sbsactjobs = ((Integer)m.get("ACTIVE_JOBS")).longValue();
	        	  
	        	  if(sbsactjobs > this.sajmaxvalue)
						this.sajmaxvalue = sbsactjobs;
					
	        	  if(configuredAttributes.containsKey("2704"))
		  	  			{
	        	  		Properties p = (Properties)configuredAttributes.get("2704");	        	  	
	        	  		if(apply.doesThresholdMatch(sbsactjobs,p.getProperty("criticalcondition"),Long.parseLong(p.getProperty("criticalvalue"))))
	        	  		{
	        	  			this.sajcritical = true;
	        	  			sbsajcriticalmessage.append("<tr><td class='whitegrayrightalign-process'>"+"&nbsp;"+"Subsystem"+"&nbsp;"+m.get("SUBNAME")+"&nbsp;"+"(Library"+"&nbsp;"+m.get("SUBLIBRARY")+")"+"&nbsp;"+"Active Jobs"+"&nbsp;"+sbsactjobs+"&nbsp;"+"</td></tr>");
	    	  				
	        	  	    }
	        	  		else if(apply.doesThresholdMatch(sbsactjobs,p.getProperty("warningcondition"),Long.parseLong(p.getProperty("warningvalue"))))
	        	  		{
	        	  			this.sajwarning = true;
	        	  			sbsajwarningmessage.append("<tr><td class='whitegrayrightalign-process'>"+"&nbsp;"+"Subsystem"+"&nbsp;"+m.get("SUBNAME")+"&nbsp;"+"(Library"+"&nbsp;"+m.get("SUBLIBRARY")+")"+"&nbsp;"+" Active Jobs"+"&nbsp;"+sbsactjobs+"&nbsp;"+"</td></tr>");
	        	  			
	        	  		}
	        	  		else if(apply.doesThresholdMatch(sbsactjobs,p.getProperty("clearcondition"),Long.parseLong(p.getProperty("clearvalue"))))
	        	  		{
	        	  			this.sajclear = true;
	        	  		}
	        	  			
	        	  		}
	    		 				  
	    	 
	    	   }
        	  String SqlStringForDbm = null;
        	  // Inserts a history row for every subsystem, including those with a -1 child id.
        	  SqlStringForDbm = "insert into AM_AS400_SUBSYSTEM values("+data.get("resourceid")+","+m.get("ID")+",'"+sqlText(m.get("SUBNAME"))+"','"+sqlText(m.get("SUBLIBRARY"))+"',"+m.get("ACTIVE_JOBS")+","+m.get("TOTAL_STORAGE")+",'"+sqlText(m.get("STATUS"))+"',"+collectionTime1+")";
                 toinsertbat.addBatch(SqlStringForDbm);

	      }
	      if(attrs.contains("2704")){
		  	  		this.sajcriticalmessage = GenURLForHTML.genURLAS400(sbsajcriticalmessage,hostname,"AS400","sbsactjcrt");
		  	  		this.sajwarningmessage = GenURLForHTML.genURLAS400(sbsajwarningmessage,hostname,"AS400","sbsactwrg");
	      }
	  	} 
	 	catch (Exception e) 
		{
			AMLog.debug("AS400 DataCollector : Problem in collecting Subsystem Values for AS400 server : "+data.get("hostname")+" due to error : "+e.getMessage());
			e.printStackTrace();
			return data;
      }	
	finally{
		as400.disconnectAllServices();
	}
	return data;
 }

  /**
   * Doubles single quotes for SQL literals. A null value becomes the text "null".
   */
  private static String sqlText(Object value)
  {
	  return String.valueOf(value).replace("'", "''");
  }

  private static String htmlText(Object value)
  {
	  // The ampersand is replaced first so the entities added afterwards are not escaped again;
	  // for example a<b becomes a&lt;b. Single quotes are not escaped.
	  return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
  	
}
