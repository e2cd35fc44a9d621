/*
 * Gathers subsystem and spooled-file readings from an AS400 host, checks them against thresholds
 * and queues SQL for the caller to run. monSubsystem reads the host's child subsystem rows from
 * the database and refreshes each from the host. It then applies thresholds 2825–2827 and RCA
 * 2828, and queues one update per subsystem. spooledfile lists spooled files for all users, counts
 * them by the status lists passed in dataget and applies thresholds 2797–2799. For 2708 it checks
 * each file's page count and leaves the result in instance fields, then queues one insert per
 * file. Both methods disconnect all services of the AS400 object on every exit, and neither
 * executes the batch.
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
import com.ibm.as400.access.Subsystem;
import com.ibm.as400.access.list.SpooledFileListItem;
import com.ibm.as400.access.list.SpooledFileOpenList;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Collects subsystem and spooled-file data from an AS400 system. The spooled-file total-page
 * flags, messages and maximum below are reset at the start of each spooledfile call.
 */
public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants
{
	
	/**
	 * Maps an attribute id string to Properties holding criticalcondition/criticalvalue,
	 * warningcondition/warningvalue and clearcondition/clearvalue; spooledfile reads only key
	 * "2708", and skips the page checks when that key is absent.
	 */
	Hashtable configuredAttributes      = new Hashtable();
    
    long majmaxvalue                    = 0 ;
    
    //--------- Spooled File Threshold ------------------
    
    
    boolean sptcritical					= false;
    
    /**
     * Set true when any spooled file's page count meets the 2708 warning condition but not the
     * critical one.
     */
    boolean sptwarning					= false;
    
    /**
     * Set true when a file meets only the 2708 clear condition; like the other two flags it is
     * only ever raised during a call, never lowered.
     */
    boolean sptclear					= false;
    
    /**
     * Final HTML message for 2708 critical, built from sbsptcriticalmessage at the end of
     * spooledfile; stays empty if 2708 is not in the threshold ids.
     */
    String sptcriticalmessage			= "";
    
    String sptwarningmessage			= "";
    
    /**
     * Collects one HTML table row per spooled file that met the 2708 critical condition.
     */
    StringBuffer sbsptcriticalmessage   = new StringBuffer();
    
    StringBuffer sbsptwarningmessage 	= new StringBuffer();

    /**
     * Largest TOTAL_PAGES seen for attribute 2708 in this spooledfile call.
     */
    long sptmaxvalue 					= 0;
    
    /**
     * Replaced at the start of each spooledfile call by the "splclearlst" list from dataget, so
     * these initial empty lists are not what gets matched.
     */
    ArrayList splclearlst         		= new ArrayList();
    
    ArrayList splwarnglst         		= new ArrayList();
    
    ArrayList splcritllst         		= new ArrayList();
    
   
    
    /**
     * Reads this host's rows of AM_AS400_SUBSYSTEMMONITORING (its child subsystems) and refreshes
     * each subsystem from the host. Puts the list under "subsystem" in data and adds one update
     * per subsystem to toinsertbat. The batch is not executed here.
     */
    public Map monSubsystem(AS400 as400, Map data, long collectionTime1, Statement toinsertbat)
    {
        List a 		 = new ArrayList();
        int subsystemrid = 0;
        // resourceid of the host; used as the parent id in the query and as the parent for new
        // managed objects.
        Integer res  = (Integer)data.get("resourceid");
        
        AMThresholdApplier apply                    = new AMThresholdApplier();
        int subcount=0;
        ResultSet rs=null;       
        try 
        {
            String hostname = (String)data.get("hostname");   
            String query	="select mo.DISPLAYNAME,bi.LIBRARY " 
            	+" from AM_AS400_SUBSYSTEMMONITORING bi,AM_ManagedObject mo,AM_PARENTCHILDMAPPER pcm where mo.RESOURCEID=bi.RESOURCEID and pcm.CHILDID=mo.RESOURCEID and pcm.PARENTID=? ";  
            PreparedStatement ps=AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, res.intValue());
            rs=AMConnectionPool.executeQuery(ps);        
         while(rs.next()){
        	        	
        	 String subname	 = "";
        	 String library  ="";
        	 String toRemove = "-";
        	 subname 		 = rs.getString("DISPLAYNAME");
        	 // Keeps the text before the first "-", e.g. "ABC-LIB" gives indexOf 3, 3+1-1 = 3, so
        	 // "ABC". A name with no "-" gives substring(0, -1), which throws, and the outer catch
        	 // then ends the whole method.
        	 subname		=subname.substring(0, subname.indexOf(toRemove)+toRemove.length()-1 );    	 
        	 library		=rs.getString("LIBRARY");
        	 // Built from the trimmed display name and the LIBRARY column; the values come from
        	 // the host only after refresh.
        	 Subsystem sbs= new Subsystem(as400,library, subname);	
        	 
        	 int cur=0;
        	 int max=0;
        	
        	 int cur1 = 0;
        	 int max1 = 0;
           
        	 try
        	 {
        		 // A failed refresh is only logged; the getters below still run and each falls
        		 // back to its own default on error.
        		 sbs.refresh();	
            
        	 }catch(Exception e){
             	
        		 AMLog.debug( "Subsystem description Error:"+e.getMessage());
             	e.printStackTrace();
        	 }
        	 String sts		= "";
        	 String name	= "";
        	 String lib		= "";
        	  
        			Map p = new HashMap();
            
                // ID is the 1-based position of the subsystem in this call's list.
                subcount++;
                p.put("ID", subcount);
                try
                {
            	 p.put("SUBNAME", sbs.getName());
                }
                catch(Exception e){
                	p.put("SUBNAME", "-");
                	name="-";
                }
                try
                {
                	p.put("SUBLIBRARY", sbs.getLibrary());
                	lib=sbs.getLibrary();
                }
                catch(Exception e){
                	p.put("SUBLIBRARY", "-");
                	lib="_";
                }
                try
                {
                	// cur stays 0 if the getter throws, and negative values are stored as 0 in the
                	// map.
                	cur=sbs.getCurrentActiveJobs();
                	if(cur<0)
                		p.put("ACTIVE_JOBS", 0);
                	else
                		p.put("ACTIVE_JOBS", cur);
                }
                catch(Exception e){
                	p.put("ACTIVE_JOBS", 0);
                }
                try
                {
                	// The maximum active jobs value is stored under the key TOTAL_STORAGE, and
                	// later written to the TOTAL_STORAGE column.
                	max=sbs.getMaximumActiveJobs();
                	if(max<0)
                		p.put("TOTAL_STORAGE", 0);
                	else
                		p.put("TOTAL_STORAGE", max);
                }
                catch(Exception e){
                	p.put("TOTAL_STORAGE", 0);
                }
                try
                {
                	// On any error the status falls back to "*ACTIVE" both in the map and in sts,
                	// which feeds the update statement.
                	p.put("STATUS", sbs.getStatus());
                	sts=sbs.getStatus();
                	if(sts.equals(null))
                		sts="*ACTIVE";
                }
                catch(Exception e){
                	p.put("STATUS", "*ACTIVE");
                	sts="*ACTIVE";
                }
                // The entry is added before the managed-object step, so it stays in the list even
                // if that step fails.
                a.add(p);
                
                String subsystem_name = null;
                String disp_name=null;
                
                disp_name=sbs.getName()+"-"+lib;
                // Managed-object name built from host, name and library, e.g. host "h1", name
                // "ABC", lib "LIB" gives "h1:SUBSYSTEM-ABC-LIB"; the display name is "ABC-LIB".
                // getName here is outside a try, so a failure goes to the outer catch.
                subsystem_name = hostname + ":"+"SUBSYSTEM"+"-"+sbs.getName()+"-"+lib;

                //---------------Populate for ManagedObject --------------
                subsystemrid = DataCollectionDBUtil.CheckandinsertAMMO(subsystem_name,"AS400_Subsystem",disp_name,res.intValue(),false);

                // A result of -1 skips the thresholds, RCA and update for this subsystem only; the
                // loop goes on with the next row.
                if(subsystemrid != -1)
                {
                	//----SUBSYSTEM STATUS
                    try
                    {
                    	// Status is a string, so it goes through the pattern matcher for 2827; if
                    	// that fails, 2827 gets the number 0 instead.
                    	apply.applyPatternMatcher(subsystemrid,2827,sbs.getStatus(),collectionTime1,"");
                    }
                    catch(Exception e)
                    {
                    	apply.applyThreshold(subsystemrid,2827,0L,collectionTime1);
                    	AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 subsystem status for host : "+data.get("hostname")+" Resource id : " +data.get("resourceid") + " due to error : " + e.getMessage());
                        e.printStackTrace(); 
                    }
                    //----SUBSYSTEM  CURRENT ACTIVE JOBS
                    try
                    {
                    	// Clamps to zero before applying 2825, e.g. cur = -1 gives cur1 = 0; cur1
                    	// is also the value written as ACTIVE_JOBS.
                    	if(cur<0)
                    		cur1=0;
                    	else
                    		cur1=cur;
                        	apply.applyThreshold(subsystemrid, 2825, cur1, collectionTime1);
                    }
                    catch(Exception e)
                    {
                    	apply.applyThreshold(subsystemrid, 2825, 0L, collectionTime1);
                    	AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 subsystem current active jobs for host : "+data.get("hostname")+" Resource id : " +data.get("resourceid") + " due to error : " + e.getMessage());
                        e.printStackTrace(); 
                    }
                    //----SUBSYSTEM  MAXIMUM ACTIVE JOBS
	                try
	                {
	                	// Same clamp for 2826; max1 is written as TOTAL_STORAGE.
	                	if(max<0)
	                		max1=0;
	                	else
	                		max1=max;
	                		apply.applyThreshold(subsystemrid, 2826, max1, collectionTime1);
	                }
	                catch(Exception e)
	                {
	                	apply.applyThreshold(subsystemrid, 2826, 0L, collectionTime1);
	                	AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 subsystem maximun active jobs for host : "+data.get("hostname")+" Resource id : " +data.get("resourceid") + " due to error : " + e.getMessage());
	                    e.printStackTrace(); 
	                }

	                
	                // RCA for 2828 runs after the three attribute thresholds for this subsystem
	                // have been applied.
	                new AMRCAnalyser().applyRCA(subsystemrid, 2828, collectionTime1);
	                
	                //---------------Populate for SUBSYSTEMMONITORING Table --------------
	                String SqlStringForDbm = null;
                    // Only the status string passes through quoteLiteral; the numbers and times
                    // are concatenated as they are.
                    SqlStringForDbm = "update AM_AS400_SUBSYSTEMMONITORING set ACTIVE_JOBS  = "+cur1+" , TOTAL_STORAGE = "+max1+", STATUS ='"+quoteLiteral(sts)+"', COLLECTIONTIME = "+collectionTime1+" where RESOURCEID = "+subsystemrid+"";
                    toinsertbat.addBatch(SqlStringForDbm);
	            
                }
            }
         AMLog.debug("AS400 DataCollector : SUBSYSTEM Count for host "+hostname+":"+subcount);    	
         // Reached only when every row was handled; on an exception data gets no "subsystem" key,
         // though updates already queued stay in the batch.
         data.put("subsystem", a);
           
      } 
      catch (Exception e) 
      {
       AMLog.debug("AS400 DataCollector : Problem in collecting Subsystem Values for AS400 server : "+data.get("hostname")+" due to error : " + e.getMessage());
       e.printStackTrace();
       return data;
      }
      finally
      {         
    	  // Runs on success and on failure, so the AS400 object's services are disconnected after
    	  // every call.
    	  as400.disconnectAllServices();
    	  AMConnectionPool.closeStatement(rs);
      }
        return data;
    }


    
   

	/**
     * 
     * @param data Map contains resourceid + other configured values to connect to the 
     * remote server
     * @param dataget HostProperties
     * @return the new data Map with SPOOLED File information
     */
    public Map spooledfile(AS400 as400, Map data, long collectionTime1, Statement toinsertbat, Map dataget)
    {
        
   
        int splcount = 0;
        List a = new ArrayList();
        Integer res                         = (Integer)data.get("resourceid");
        AMThresholdApplier apply            = new AMThresholdApplier();
        // String attribute ids such as "2797" for this resource; each threshold below runs only if
        // its id is in this list.
        ArrayList attrs                     =getThresholdAttributeIDs(res);
        sptcritical                         = false;
        sptwarning                          = false;
        sptclear                            = false;
        sptcriticalmessage                  = "";
        sptwarningmessage                   = "";
        sbsptcriticalmessage.setLength(0);
        sbsptwarningmessage.setLength(0);
        sptmaxvalue                         = 0;

        
        try 
        {
            String hostname 				= (String)data.get("hostname");
            
            
            // A missing list here comes back as null, and the contains calls below then throw into
            // the outer catch.
            splclearlst		        		= (ArrayList) dataget.get("splclearlst");
            splwarnglst		        		= (ArrayList) dataget.get("splwarnglst");
            splcritllst		        		= (ArrayList) dataget.get("splcritllst");                
            
              
            /*-----------------------------------------
            2797            Spooled File Clear
            2798            Spooled File Warning 
            2799            Spooled File Critical
            2708            Spooled File Total Pages	*/
            
            // For Threshold Consoleinfo Value
            StringBuffer splstrc            	= new StringBuffer();
            StringBuffer splstrw            	= new StringBuffer();
            StringBuffer splstrcl          		= new StringBuffer();
            
            String splclearmsg              	= "";
            String splwarmsg                	= "";
            String splcrtmsg                	= "";
            
            long sclearcnt                  	= 0;
            long swarningcnt                	= 0;
            long scriticalcnt               	= 0;
            //SPOOL File--------------------------------------------------
            SpooledFileOpenList list 			= new SpooledFileOpenList(as400);
            // "*ALL" lists spooled files of all users, not only the connected profile.
            list.setFilterUsers(new String[] {"*ALL"});
            // Sorts ascending on sort field 2.
            list.addSortField(2, true);
            list.open();
            list.setFormat(new String("OSPL0200"));
            // getLength is the size of the whole opened list, which can exceed the 1000 items read
            // below.
            AMLog.debug("AS400 DataCollector : SpoolFile List length for host "+hostname+":"+list.getLength());  
            
            // The counter is checked after each item, so the 1000th item sets splcount to 1000 and
            // the loop stops before reading more.
            Enumeration items 		= list.getItems();
        
            // At most 1000 spooled files are collected
            while (items.hasMoreElements() && (splcount != 1000))
            {   
            	 Map p = new HashMap();
            	 splcount++;
                 SpooledFileListItem item 	= (SpooledFileListItem) items.nextElement();
                 p.put("ID", splcount);
                 p.put("NAME", item.getName());
                 p.put("NUMBER", item.getNumber());
                 p.put("JOB_NAME", item.getJobName());
                 p.put("JOB_NUMBER", item.getJobNumber());
                 p.put("JOB_OWNER", item.getJobUser());
                 p.put("STATUS",item.getStatus()); 
                 // TOTAL_PAGES is stored as an Integer; the page checks below cast it back to
                 // Integer.
                 p.put("TOTAL_PAGES", item.getTotalPages());
                 p.put("PRINTER_NAME", item.getPrinterName());                
                 a.add(p);                 
                
                //------------------Threshold Evaluation-------------------------
                 
                 if(splclearlst.contains(item.getStatus()))
                 {
                 		// Status lists are tested in the order clear, warning, critical, so a
                 		// status in more than one list counts only for the first. Counts rise even
                 		// when the attribute is not configured; rows are added only when it is.
                 		sclearcnt = sclearcnt+1;
                 		if(attrs.contains("2797")){
                 		splstrc.append("<tr><td class='whitegrayrightalign-process'>&nbsp;Spoole File&nbsp;" + item.getName() +"(Number&nbsp;"+item.getNumber()+")&nbsp;in ststus &nbsp;"+item.getStatus()+"</td></tr>");
                 		}
                 }
                 else if(splwarnglst.contains(item.getStatus()))
                 {
                 		swarningcnt = swarningcnt+1;
                 		if(attrs.contains("2798")){
                 		splstrw.append("<tr><td class='whitegrayrightalign-process'>&nbsp;Spoole File&nbsp;" + item.getName() +"(Number&nbsp;"+item.getNumber()+")&nbsp;in ststus &nbsp;"+item.getStatus()+"</td></tr>");
                 		}
                 }
                 else if(splcritllst.contains(item.getStatus()))
                 {
                		scriticalcnt = scriticalcnt+1;
                		if(attrs.contains("2799")){
                 		splstrcl.append("<tr><td class='whitegrayrightalign-process'>&nbsp;Spoole File&nbsp;" + item.getName() +"(Number&nbsp;"+item.getNumber()+")&nbsp;in ststus &nbsp;"+item.getStatus()+"</td></tr>");
                		}
                 }
                 else
                 {
                 	// A status in none of the three lists is only logged and adds to no count.
                 	AMLog.debug("AS400 DataCollector : The Spool Status "+item.getStatus()+" is not available in the AS400Server.properties List" );
                   
                 }
            }
            list.close();
            AMLog.debug("AS400 DataCollector : SPOOL Count for host "+hostname+":"+splcount); 
            //---------------Threshold Values ---------------------------
            if(attrs.contains("2797")){ 
            	// Each count goes to its attribute with the HTML rows as the message, e.g. three
            	// files with clear statuses apply 3 to 2797.
            	splclearmsg 	= GenURLForHTML.genURLAS400(splstrc,hostname,"AS400","spoolclear");
            	apply.applyThreshold(res.intValue(), 2797, sclearcnt, collectionTime1,splclearmsg);
              }
            
            if(attrs.contains("2798")){
            	splwarmsg 		= GenURLForHTML.genURLAS400(splstrw,hostname,"AS400","spoolwarning");
            	apply.applyThreshold(res.intValue(), 2798, swarningcnt, collectionTime1,splwarmsg);
            	}
            
            if(attrs.contains("2799")){
            	splcrtmsg 		= GenURLForHTML.genURLAS400(splstrcl,hostname,"AS400","spoolcritical");
            	apply.applyThreshold(res.intValue(), 2799, scriticalcnt, collectionTime1,splcrtmsg);
            	}
            
            //---------------Populate the data Map --------------------------
            data.put("spooledfile", a);
            // The three counts go into data as Long values, and only once the list has been read
            // without error.
            data.put("sclearcnt", sclearcnt);
            data.put("swarningcnt", swarningcnt);
            data.put("scriticalcnt", scriticalcnt);
            
            
            //--------------------Total Pages Threshold and DB Populating---------------
            List o4                     = (ArrayList) data.get("spooledfile"); 
            for(int j =0 ; j < o4.size() ; j++)
            {
                Map p1                  = new HashMap();
                p1                      = (HashMap) o4.get(j);
                //-------------Threshold (Total Pages)
                if(attrs.contains("2708")){
                // Tracks the largest page count, e.g. pages 5, 12 and 7 leave sptmaxvalue at 12.
                long spltotp=  ((Integer)p1.get("TOTAL_PAGES")).longValue();
                
                if(spltotp > sptmaxvalue)
                    sptmaxvalue  = spltotp;
                if(configuredAttributes.containsKey("2708")){
                  Properties p  = (Properties)configuredAttributes.get("2708");
                  
                  
                  // Critical is tested first, then warning, then clear, so a file counts for at
                  // most one level. A missing or non-numeric value makes parseLong throw into the
                  // outer catch.
                  if(apply.doesThresholdMatch(spltotp,p.getProperty("criticalcondition"),Long.parseLong(p.getProperty("criticalvalue"))))
                  {
                      sptcritical = true;
                      sbsptcriticalmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;Spoole File&nbsp;"+p1.get("NAME")+"&nbsp;(Number&nbsp;"+p1.get("NUMBER")+")&nbsp;Total Pages&nbsp;"+spltotp+"&nbsp;</td></tr>");
                      
                  }
                  else if(apply.doesThresholdMatch(spltotp,p.getProperty("warningcondition"),Long.parseLong(p.getProperty("warningvalue"))))
                  {
                      sptwarning = true;
                      sbsptwarningmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;Spoole File&nbsp;"+p1.get("NAME")+"&nbsp;(Number&nbsp;"+p1.get("NUMBER")+")"+" &nbsp;Total Pages&nbsp;"+spltotp+"&nbsp;</td></tr>");
                      
                      
                  }
                  else if(apply.doesThresholdMatch(spltotp,p.getProperty("clearcondition"),Long.parseLong(p.getProperty("clearvalue"))))
                  {
                      sptclear = true;
                  }
                }
                }

               
                String SqlStringForDbm	= null;    
                
                //---------------Populate for SPOOL File Table --------------
                SqlStringForDbm = "insert into AM_AS400_SPOOL values("+data.get("resourceid")+","+
                					p1.get("ID")+",'"+
                					quoteLiteral(p1.get("NAME"))+"',"+
                					p1.get("NUMBER")+",'"+
                					quoteLiteral(p1.get("JOB_NAME"))+"',"+
                					p1.get("JOB_NUMBER")+",'"+
                					quoteLiteral(p1.get("JOB_OWNER"))+"','"+
                					quoteLiteral(p1.get("STATUS"))+"',"+
                					p1.get("TOTAL_PAGES")+","+
                					collectionTime1+",'"+
                					quoteLiteral(p1.get("PRINTER_NAME"))+"')";
                
                // Queued only; the caller runs the batch, so rows already added stay even if a
                // later file fails.
                toinsertbat.addBatch(SqlStringForDbm);
                                
                
            }
            
            //-------------Threshold (Total Pages)
            if(attrs.contains("2708")){
            // Built from the instance buffers, which hold only this call's entries.
            sptcriticalmessage		=  GenURLForHTML.genURLAS400(sbsptcriticalmessage,hostname,"AS400","spltotpcrt");                        
            sptwarningmessage		=  GenURLForHTML.genURLAS400(sbsptwarningmessage,hostname,"AS400","spltotpwrg");                        
            }
        } 
        catch(Exception e) 
        {
        	// data is returned as filled so far: "spooledfile" and the counts are absent if the
        	// failure came before they were put.
        	AMLog.debug("AS400 DataCollector : Problem in collecting Spooled file Values for AS400 server : "+data.get("hostname")+" due to error : " + e.getMessage());
        	System.out.println("OUTPUT SPOOLED ERROR :"+e);
            e.printStackTrace();
            return data;
        }
        finally
        {            
            // Disconnects on every exit path, as in monSubsystem.
            as400.disconnectAllServices();
        }
        return data;
    }

    /**
     * Makes a value fit inside a single-quoted SQL literal by doubling each single quote, e.g.
     * "A'B" becomes "A''B"; a null value becomes the text "null".
     */
    private static String quoteLiteral(Object value)
    {
        return String.valueOf(value).replace("'", "''");
    }


}
