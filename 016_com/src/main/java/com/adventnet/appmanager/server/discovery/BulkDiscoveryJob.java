/*
 * Runs one bulk-import entry as a Runnable, and additionalProps must be filled in before run.
 * dcprop is also required except for URL monitors. run sends "UrlMonitor" entries to discoverURL
 * and every other type to discoverMonitor. discoverURL creates the managed object and URL
 * configuration rows itself. discoverMonitor hands ping entries to AMPingDataCollector and other
 * types to HostDiscoveryHandler. Both paths then attach the new resource to the named monitor
 * group, rewrite its display name in the database and append a one-line outcome to the log file
 * named in additionalProps. Exceptions are printed and, where reached, logged per entry instead of
 * being thrown.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.dao.UrlConfiguration;
import com.adventnet.appmanager.server.dao.UrlConfigurationDao;
import com.adventnet.appmanager.server.framework.AMUrlMonitorProcess;
import com.adventnet.appmanager.server.framework.datacollection.AMPingDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.UrlMonitor;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.io.File;
import java.io.FileWriter;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class BulkDiscoveryJob implements Runnable
{
    /**
     * Discovery properties for host discovery; afterwards its "id" is taken as the created
     * resource id, and "error", "givenhost" and "PORT" feed the log line.
     */
    public Properties dcprop = null;
    /**
     * Form values keyed by field name, all read as Strings, except "configuredList", which is read
     * as a Hashtable.
     */
    public HashMap additionalProps = null;
    
    public BulkDiscoveryJob()
    {
      
    }
    
    public void run(){
    	 try
         {
    		 //UrlMonitor is invoked or MonitorDiscovery is completed through methods
    		 String monitortype = (String)additionalProps.get("monitortype");
    		 // Any type other than "UrlMonitor", including a missing one, goes to discoverMonitor.
    		 if(monitortype!=null && monitortype.equals("UrlMonitor")){
    			 discoverURL();
    		 }	
    		 else{
    			 discoverMonitor();
    		 }	 
    	 
         }
    	 catch(Exception ex){
    		 ex.printStackTrace();
    	 }
    }    
    
    public void discoverURL(){
    	try{
    		
    		   String displayname = (String)additionalProps.get("displayname");
               String url = (String)additionalProps.get("URLAddress");
               String checkfor = (String)additionalProps.get("Checkforcontent");
               String error_if_match = (String)additionalProps.get("Error_If_Match");
               String timeout = (String)additionalProps.get("Timeout");
               String username = (String)additionalProps.get("username");
               String password = (String)additionalProps.get("password");
               String pollinterval = (String)additionalProps.get("pollinterval");
               String method = (String)additionalProps.get("method");
               String wsbfrequestparams =  (String)additionalProps.get("wsbfrequestparams");
               String monitorgroup = (String)additionalProps.get("monitorgroup");
               String logfile = (String)additionalProps.get("logfile");   
               boolean verifyerror = true;

               // A blank display name falls back to the URL; a missing one throws and is logged as
               // a failure by the catch below.
               if (displayname.equals(""))
                   displayname = url;



               System.out.println("pollinterval for url "+pollinterval);
               System.out.println("timeout for url "+timeout);
               // Timeout arrives in seconds: "30" becomes 30000 ms, while a missing or non-numeric
               // value keeps the 120000 ms default.
               int timeoutinint =  120000; //By default 120 sec
           		try{
                	timeoutinint 	= 	 Integer.parseInt(timeout)*1000;
                }
                catch(Exception ex){
                	timeoutinint =  120000;
                }
               
               //add the ammo
               int pollintervalinint = Integer.parseInt(pollinterval)*1000;
        	   // Reaching here means the poll interval parsed. Unlike the timeout it has no
        	   // default, so a bad value aborts the entry before any row is created.
        	   AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
               AMManagedObject ammo = new AMManagedObject();
               ammo.setRESOURCENAME(url);
               ammo.setType("UrlMonitor");
               ammo.setDISPLAYNAME(displayname);
               ammo.setDESCRIPTION("URL Monitor for " + url);

               // create must run first: it assigns the RESOURCEID that every later step uses as
               // its key.
               dao.create(ammo);
               AMAttributesDependencyAdder   adder=new AMAttributesDependencyAdder();
               adder.addInterDependentAttributes(ammo.getRESOURCEID());
               adder.addDependentAttributes(5, ammo.getRESOURCEID());
               String[] urlids = {String.valueOf(ammo.getRESOURCEID())};
               //Add to db
               UrlConfiguration  urlmonitor = new UrlConfiguration(ammo.getRESOURCEID(),url,username,password,wsbfrequestparams,method,checkfor,pollintervalinint);
               urlmonitor.setUnAvailabilityString(error_if_match);
               urlmonitor.setTimeout(timeoutinint);

               urlmonitor.setVerifyerror( verifyerror );

               UrlConfigurationDao urldao = UrlConfigurationDao.getUrlConfigurationDao();
               // Persists the URL configuration for the new resource, with the timeout in
               // milliseconds and verifyerror always true.
               urldao.create(urlmonitor);

               UrlMonitor monitor = new UrlMonitor(ammo.getRESOURCEID(),url,username,password,wsbfrequestparams,
            		   method,checkfor,Long.parseLong(pollinterval)*1000,false);
               monitor.setUnAvailabilityString(error_if_match);
               monitor.setTimeout(timeoutinint);
               monitor.setVerifyerror( verifyerror );

             //Associate the monitor to selected monitor group in Monitor Group Settings Page
             associateToMonitorGroup(monitorgroup,String.valueOf(ammo.getRESOURCEID())); 
             updateDisplayName(displayname,String.valueOf(ammo.getRESOURCEID()));
             //Write staus to logfile. Do nothing if error in writting file.
             String logmessage = FormatUtil.getString("am.webclient.admin.bulkimport.logfile.url.success.text",new String[] {url});
 			// The success line is written only if every step above completed without an exception.
 			writetolog(logfile, logmessage);
    		
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    		// The failure line uses the raw URL and the exception message; the managed object may
    		// already exist if a later step threw.
    		writetolog((String)additionalProps.get("logfile"), FormatUtil.getString("Failed") + " : " + additionalProps.get("URLAddress") + " : " + ex.getMessage());
    	}
    }
    
    
    public void discoverMonitor(){
    	try{
    		
    	 // Handles ping and host-based monitor types; the ping path creates its own resource,
    	 // while host discovery reports through dcprop.
    	 HostDiscoveryHandler addhostfordiscovery = new HostDiscoveryHandler();
    	 String logfile = (String)additionalProps.get("logfile");
    	 String monitorgroup = (String)additionalProps.get("monitorgroup");
 		 boolean isTestAvailability = false;
 		 Hashtable configuredList = (Hashtable)additionalProps.get("configuredList");
 		 String monitortype = (String)additionalProps.get("monitortype");
 		 boolean successful = true;
 		 // resid stays -1 unless the ping path supplies one, and associateToMonitorGroup skips
 		 // "-1".
 		 int resid = -1;
 		 String errormsg = "";
 		 try{
 			if(monitortype.equals("Ping Monitor")){
 				 String displayname = (String)additionalProps.get("displayname");
			 	  	 String givenhost = (String)additionalProps.get("givenhost");
			 	  	 String timeout = (String)additionalProps.get("Timeout");
			         String pollinginterval = (String)additionalProps.get("pollinterval");
			         
			         if(displayname.equals(""))
			        	 displayname = givenhost;
				         
			         System.out.println("pollinterval for givenhost "+pollinginterval);
			         System.out.println("timeout for givenhost "+timeout);
			         
			         AMPingDataCollector  pingAct = new AMPingDataCollector();
			         HashMap prop = new HashMap();
			         // addMonitors answers in Strings under "successful", "resid", "discovery" and
			         // "errormsg". A missing resid fails the parse and lands in the catch as a
			         // failure.
			         prop = pingAct.addMonitors(additionalProps);
			         successful = Boolean.parseBoolean((String)prop.get("successful"));
			         resid = Integer.parseInt((String)prop.get("resid"));
			         String hostIp = givenhost;
				     String discovery = (String)prop.get("discovery");
				     errormsg = (String)prop.get("errormsg");
				    
				     // Only a "Success" discovery is scheduled. A fresh collector for the resid is
				     // queued on the shared "URLMonitor" scheduler to run immediately and is
				     // registered in AMUrlMonitorProcess.instances by resid. Scheduling errors are
				     // printed but leave successful unchanged.
				     if(discovery.equals("Success"))
					 		{
					     		Scheduler schedular = null;
								try{
									long schTime = System.currentTimeMillis();
									
				            	
				            	AMPingDataCollector ampd = new AMPingDataCollector(String.valueOf(resid));
								schedular = Scheduler.getScheduler("URLMonitor");				
								schedular.scheduleTask(ampd,schTime);
	        					AMUrlMonitorProcess.instances.put(resid, ampd);
	    	        		 }catch (Exception e) {
	    	        			 e.printStackTrace();
	    	        		 }
					 		}				      
			 		}
			        else{
			        	// Non-ping types go through host discovery, which fills dcprop with its
			        	// results.
			        	successful = addhostfordiscovery.discoverHost(configuredList,dcprop,isTestAvailability);
 				}
 		 }
 		 catch(Exception ex){
 			successful = false;
 			ex.printStackTrace();
 		 }
 		
 		 // For host discovery, an "id" in dcprop counts as success even when discoverHost returned
 		 // false.
 		 if (((dcprop.get("id"))!= null) && (!monitortype.equals("Ping Monitor")))
 			successful=true;
 		 
		 String description = "";
	
		 if (successful){
				// Ping entries are grouped and renamed by resid; other types use the "id" from
				// dcprop.
				if(monitortype.equals("Ping Monitor")){
    			//Associate the monitor to selected monitor group in Monitor Group Settings Page
  			associateToMonitorGroup(monitorgroup,String.valueOf(resid)); 
  			updateDisplayName((String)additionalProps.get("displayname"),String.valueOf(resid));        		
   			if(successful)
   						description = "Resourceid=" + String.valueOf(resid);
   				else
   						description = errormsg;
		 }
		else{
			//Associate the monitor to selected monitor group in Monitor Group Settings Page
			associateToMonitorGroup(monitorgroup,(String)dcprop.get("id")); 
			updateDisplayName((String)additionalProps.get("displayname"),(String)dcprop.get("id"));
		    description = "Resourceid=" + dcprop.get("id");
					
		}
		 }
		 else{
			 // A failure description comes from the ping errormsg, or from dcprop "error" for host
			 // discovery.
			 description = monitortype.equals("Ping Monitor") ? errormsg : dcprop.getProperty("error");
		 }
		 	// Tab-separated line of status, host, port and description; host and port are taken
		 	// from dcprop even for ping entries.
		 	String logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" :" + (successful?FormatUtil.getString("Success"):FormatUtil.getString("Failed"))+"\t"+FormatUtil.getString("Host")+" : " + dcprop.getProperty("givenhost") + "\t"+
			 	FormatUtil.getString("am.webclient.hostdiscovery.port")+" : " + dcprop.getProperty("PORT") + "\t"+FormatUtil.getString("Description")+" : " + FormatUtil.getString(description);
		 	writetolog(logfile, logmessage);
 		
    	} catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    
   
	/**
	 * Skips with a console message when the name or id is null or empty. Single quotes are doubled
	 * before the name is embedded in SQL, e.g. A'B becomes A''B.
	 */
	public void updateDisplayName(String displayname, String resourceid){
			try
			{
				if(displayname==null || displayname.equals("") || resourceid==null || resourceid.equals(""))
				{	
					
					System.out.println("Display Name error :"+displayname);
					return;
				}	
				
				String updateDispName = "update AM_ManagedObject set DISPLAYNAME='"+displayname.replace("'", "''")+"' where RESOURCEID="+resourceid;		
				AMConnectionPool.getInstance();
				AMConnectionPool.executeUpdateStmt(updateDispName);
				// The same statement is passed to EnterpriseUtil.addUpdateQueryToFile after it
				// runs.
				EnterpriseUtil.addUpdateQueryToFile(updateDispName);
			}
	    	catch(Exception ex){
	    		ex.printStackTrace();
	    	}
			
		}
    
    //Monitor is added ,Grouping of the Monitor takes place
    public void associateToMonitorGroup(String monitorgroup,String resourceid){
    	// "-1" is the unset resid left by a failed ping entry, so such entries are never grouped.
    	if(monitorgroup==null || monitorgroup.trim().equals("") || resourceid==null || resourceid.equals("-1")){
    		return;
    	}
		ResultSet rs = null;
		AMConnectionPool.getInstance();
		
		try{
				//Added for mapping to Customer and Site while adding monitor
				String qry = "";
				// In this edition the group is "customer_site", e.g. "c1_s2" gives customer c1 and
				// site s2. Tokens after the second are ignored, and fewer than two throw
				// NoSuchElementException, caught below.
				if(EnterpriseUtil.isIt360MSPEdition)
				{
					StringTokenizer strToken = new StringTokenizer(monitorgroup, "_"); 
					String customer = strToken.nextToken(); 
					String site = strToken.nextToken();
					qry = "select SITEID as RESOURCEID from SITEINFO sinfo inner join CUSTOMERINFO cinfo on sinfo.CUSTOMERID=cinfo.CUSTOMERID where cinfo.CUSTOMERNAME='"+customer.replace("'", "''")+"' and sinfo.SITENAME='"+site.replace("'", "''")+"'";	
				}
				else
					qry = "select RESOURCEID from AM_ManagedObject WHERE DISPLAYNAME='"+monitorgroup.replace("'", "''")+"' and TYPE='HAI'";						
				
				rs = AMConnectionPool.executeQueryStmt(qry);
				// Only the first matching row is used; no match leaves the monitor ungrouped
				// without any message.
				if (rs.next())
				{		
					String haid = rs.getString("RESOURCEID");
								
					int Pid = Integer.parseInt(haid);
					int Cid = Integer.parseInt(resourceid); 														
					// Maps the group as parent of the new resource, then adds dependent attributes
					// and applies RCA to the parent at the current time.
					DBUtil.insertParentChildMapper(Pid, Cid);
				   	AMAttributesDependencyAdder   adder=new AMAttributesDependencyAdder();
				   	adder.addDependentAttributes(Integer.parseInt(haid), Integer.parseInt(resourceid));
				   	new AMRCAnalyser().applyRCA(Integer.parseInt(haid),17,System.currentTimeMillis(),true,true, 1);
				   	new AMRCAnalyser().applyRCA(Integer.parseInt(haid),18,System.currentTimeMillis(),true,false, 2);
				}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			// The result set is closed whether the query succeeded or not; close errors are
			// ignored.
			try{
				if( rs != null )
				rs.close(); 
				
			}catch(Exception ex){}
		}		
	}


      /**
       * Appends only when the file already exists; a missing file is reported on the console. A
       * null path makes File throw NullPointerException, which is caught and printed.
       */
      public void writetolog(String logfile,String logentry){
   	   FileWriter fw = null;
   	   try{
   			  File log_loc = new File(logfile);
   			  if(log_loc.exists()){
   			  fw  = new FileWriter(log_loc,true);
   			  // Each entry is the current Date, " : ", the text and a newline.
   			  fw.write(new Date() + " : " + logentry + "\n");			  
   			  }  
   			  else{
   				//write to err.log should have been done here.
   				System.out.println("BulkAddMonitors:Error in writting to log file" + logfile);
   			  }		
   		  }
   		  catch (Exception ex){
   		  ex.printStackTrace();
   		  }
   		  finally{
   			   try{
   			   	// Closing in finally releases the writer even if the write threw.
   			   	if(fw!=null)
   			   	fw.close();
   			   }catch (Exception ex){
   				   ex.printStackTrace();
   			   }
   		  }	   
          }

    
    
}
