/*
 * Adds one bulk-imported monitor per instance: run reads the monitor type from additionalProps and
 * either adds a URL monitor or, for any other type, adds a Ping, Web Service, host-discovered or
 * configurable monitor. Before run is called, both public fields must be set: additionalProps
 * holds the row's values and the log file path, and dcprop holds discovery properties that the
 * discovery steps both read and write, such as "id" and "error". Once a monitor is created, its
 * resource id is linked to the named monitor group, its display name is written and one result
 * line is appended to the log file through writetolog. Most failures are printed and logged rather
 * than thrown to the caller.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.dao.UrlConfiguration;
import com.adventnet.appmanager.server.dao.UrlConfigurationDao;
import com.adventnet.appmanager.server.framework.ConfCreateMoInf;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.AMUrlMonitorProcess;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMPingDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.UrlMonitor;
import com.adventnet.appmanager.server.wsm.datacollection.AddWSMMonitor;
import com.adventnet.appmanager.server.wsm.datacollection.WSMDataCollector;
import com.adventnet.appmanager.server.wsm.datacollection.WSMProcess;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.io.File;
import java.io.FileWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class BulkDiscoveryJob implements Runnable
{
	/**
	 * Shared discovery properties for the non-URL paths. Host discovery and the Web Service branch
	 * store "id" and "error" here, discoverMonitor builds its log line from it, and
	 * getValuesforArgs copies script arguments out of it, so it must not be null on those paths.
	 */
	public Properties dcprop=null;
	/**
	 * Row values keyed by name. The keys are case-sensitive and differ by path: the URL path reads
	 * "displayname" and "URLAddress", while addConfMonitor reads "DisplayName", "PollInterval" and
	 * "MonitorGroup".
	 */
	public HashMap additionalProps=null;
	
	 /**
	  * An exception here, including a NullPointerException when additionalProps was never set, is
	  * only printed, so the scheduler thread does not see it.
	  */
	 public void run()
	 {
		 try{
			 
			 String monitortype=(String)additionalProps.get("monitortype");
			 
			 if(monitortype!=null && monitortype.equals("UrlMonitor"))
			 {
				discoverURL();
			 }
			 else
			 {
				discoverMonitor();
			 }
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
        }
    
	
		/**
		 * The steps run in order: create the managed object, add its attribute dependencies, store
		 * the URL configuration, link it to the group, set the name, then log success. If any step
		 * throws, the remaining steps are skipped and a single "Failed" line with the URL and the
		 * exception message is logged.
		 */
		public void discoverURL(){
			
			try{
				String displayname=(String)additionalProps.get("displayname");
				String url=(String)additionalProps.get("URLAddress");
				String checkfor=(String)additionalProps.get("Checkforcontent");
				String error_if_match=(String)additionalProps.get("Error_If_Match");
				String timeout=(String)additionalProps.get("Timeout");
				String username=(String)additionalProps.get("username");
				String password=(String)additionalProps.get("password");
				String pollinterval=(String)additionalProps.get("pollinterval");
				String method=(String)additionalProps.get("method");
				String wsbfrequestparams=(String)additionalProps.get("wsbfrequestparams");
				String monitorgroup=(String)additionalProps.get("monitorgroup");
	                    String logfile = (String)additionalProps.get("logfile");
	                    
	                    
	            // Set to true for both the stored configuration and the UrlMonitor object built
	            // below.
	            boolean verifyerror =true;
				// A null display name throws here and the row is logged as failed. An empty one
				// falls back to the URL itself.
				if(displayname.equals(""))
					displayname=url;
					
				System.out.println("pollinterval for url "+ pollinterval);
				System.out.println("timeout for url "+ timeout);
					
				// The timeout is given in seconds and stored in milliseconds, so "30" becomes
				// 30000. A null or non-numeric value falls back to 120000 ms, which is two
				// minutes.
				int timeoutinint=120000;
				try{
					timeoutinint=Integer.parseInt(timeout)*1000;
				}
				catch(Exception ex)
				{
					timeoutinint=2*60000;
				}
				  
				// Unlike the timeout, this value has no fallback. A null or non-numeric poll
				// interval throws before anything is created, so the row is only logged as failed.
				// For example, "300" becomes 300000 ms.
				int pollintervalinint=Integer.parseInt(pollinterval)*1000;
	            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();			                                        
	            AMManagedObject ammo = new AMManagedObject();
	            ammo.setRESOURCENAME(url);
	            ammo.setType("UrlMonitor");
	            ammo.setDISPLAYNAME(displayname);
	            ammo.setDESCRIPTION("URL Monitor for "+url);
	            // Everything after this line reads ammo.getRESOURCEID(), so the object must be
	            // created before the dependency, configuration and group steps.
	            dao.create(ammo);
	            
	            AMAttributesDependencyAdder adder=new AMAttributesDependencyAdder();
	            adder.addInterDependentAttributes(ammo.getRESOURCEID());
	            adder.addDependentAttributes(5,ammo.getRESOURCEID());
	            
	        	String[] urlids = {String.valueOf(ammo.getRESOURCEID())};
	            
	            // The poll interval goes in here as an int in milliseconds. UrlMonitor below
	            // recomputes the same value as a long from the original string.
	            UrlConfiguration urlmonitor = new UrlConfiguration(ammo.getRESOURCEID(),url,username,password,wsbfrequestparams,method,checkfor,pollintervalinint);
				urlmonitor.setUnAvailabilityString(error_if_match);                                        
				urlmonitor.setTimeout(timeoutinint);
				urlmonitor.setVerifyerror(verifyerror);                                        
	            UrlConfigurationDao urldao = UrlConfigurationDao.getUrlConfigurationDao();
	            urldao.create(urlmonitor);
	            UrlMonitor monitor = new UrlMonitor(ammo.getRESOURCEID(),url, username, password, wsbfrequestparams,method, checkfor,Long.parseLong(pollinterval) * 1000, false);
				monitor.setUnAvailabilityString(error_if_match);
				monitor.setTimeout(timeoutinint);
				monitor.setVerifyerror(verifyerror);
	        	
                                         
				// associateToMonitorGroup does nothing when the group is blank. updateDisplayName
				// writes the display name again through a direct update statement.
				associateToMonitorGroup(monitorgroup,String.valueOf(ammo.getRESOURCEID()));
				updateDisplayName(displayname,String.valueOf(ammo.getRESOURCEID()));
				// Reached only when every step above succeeded, so a success line always means a
				// configuration row was stored.
				writetolog(logfile,FormatUtil.getString("am.webclient.admin.bulkimport.logfile.url.success.text",new String[]{url}));
				
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				// Reads the log path and URL again from additionalProps, because the local
				// variables are out of scope inside the catch block.
				writetolog((String)additionalProps.get("logfile"),FormatUtil.getString("Failed")+" : "+additionalProps.get("URLAddress")+" : "+ex.getMessage());
			}
			
	    }
		
		 /**
		  * Types listed in Constants.getCustomMonitors are handed entirely to addConfMonitor,
		  * which writes its own log lines. For all other types, the discovery result is summarised
		  * here in one tab-separated log line.
		  */
		 public void discoverMonitor()
		 {
		    try
		    {
		        String monitortype=(String)additionalProps.get("monitortype");
		        
		        Hashtable confmonitors=Constants.getCustomMonitors();
		        
		        if(confmonitors.keySet().contains(monitortype)){
		            try{
		                  addConfMonitor();
		            }catch(Exception e){e.printStackTrace();}
		        }
		        else
		        {
			    HostDiscoveryHandler addhostfordiscovery=new HostDiscoveryHandler();
			    
			    String logfile = (String)additionalProps.get("logfile");
			    String monitorgroup=(String)additionalProps.get("monitorgroup");
			    // Passed to discoverHost as false in every case, so this path never requests an
			    // availability-only test.
			    boolean isTestAvailability=false;
			    
			    Hashtable configuredList=(Hashtable)additionalProps.get("configuredList");
			    
			    // successful starts as true and resid as -1. If Ping fails before setting resid,
			    // associateToMonitorGroup receives "-1" and returns without doing anything.
			    boolean successful=true;
			    int resid=-1;
			    String errormsg="";
			    try
				 {	
					if(monitortype.equals("Ping Monitor"))
					{
						// the host is pinged and, when it answers, added and pinged at its poll interval
						HashMap prop = new AMPingDataCollector().addMonitors(additionalProps);
						// addMonitors returns every value as a string. A missing "resid" makes
						// parseInt throw, and the catch below then marks the row as failed.
						successful = Boolean.parseBoolean((String)prop.get("successful"));
						resid = Integer.parseInt((String)prop.get("resid"));
						errormsg = (String)prop.get("errormsg");
						// Copied into dcprop so the final log line shows the host the row asked
						// for.
						dcprop.setProperty("givenhost", String.valueOf(additionalProps.get("givenhost")));
						// The collector is scheduled to run immediately and is registered in
						// AMUrlMonitorProcess.instances under its resource id. This happens only
						// when the "discovery" value is exactly "Success".
						if("Success".equals(prop.get("discovery")))
						{
							AMPingDataCollector ampd = new AMPingDataCollector(String.valueOf(resid));
							Scheduler.getScheduler("URLMonitor").scheduleTask(ampd,System.currentTimeMillis());
							AMUrlMonitorProcess.instances.put(resid, ampd);
						}
					}
					else if(monitortype.equals("Web Service"))
					{
						// the WSDL is read and each of its services added (AddWSMMonitor), then
						// polled on the WebService_Monitor scheduler as WSMProcess does at start
						Properties wsmprop = new Properties();
						// Works on a copy of dcprop, so the rewritten pollinterval and timeout do
						// not change the values in dcprop. The poll interval is converted from
						// seconds to minutes with integer division: "300" becomes 5 and "90"
						// becomes 1.
						wsmprop.putAll(dcprop);
						wsmprop.setProperty("pollinterval", String.valueOf(Integer.parseInt(dcprop.getProperty("pollinterval", "300")) / 60));
						wsmprop.setProperty("timeout", dcprop.getProperty("timeout", "60"));
						AddWSMMonitor wsm = new AddWSMMonitor(wsmprop);
						Properties checked = wsm.checkURL();
						// Only an errorcode of exactly "0" counts as success. A missing errorcode
						// counts as failure.
						successful = "0".equals(checked.getProperty("errorcode"));
						if(successful)
						{
							resid = Integer.parseInt(wsm.addMO().getProperty("resourceid"));
							// Storing the id in dcprop lets the shared code below treat a Web
							// Service like any other discovered host when it links the group and
							// sets the name.
							dcprop.setProperty("id", String.valueOf(resid));
							WSMDataCollector dc = new WSMDataCollector(resid);
							dc.start();
							WSMProcess.datacollectorMap.put(resid, dc);
						}
						else
						{
							// The error stored here becomes the log description in the failure
							// branch below.
							dcprop.setProperty("authentication", "failed");
							dcprop.setProperty("error", String.valueOf(checked.getProperty("error")));
						}
					}
					else
					{
					successful=addhostfordiscovery.discoverHost(configuredList,dcprop,isTestAvailability);
					}
				 }
				 catch(Exception ex)
				 {
				 	successful=false;
					ex.printStackTrace();
				 }
							
							 // For every type except Ping, an "id" in dcprop forces success even
							 // if an exception was caught after the id was set. For example, a Web
							 // Service whose addMO returned an id but whose dc.start() threw is
							 // still reported as a success. Ping relies only on its own flag.
							 if(dcprop.get("id") != null && !monitortype.equals("Ping Monitor"))
								 	successful = true;
							
			                    String description = "";
			                if(successful)
			                {
		        			if (monitortype.equals("Ping Monitor"))
			                {
							
								associateToMonitorGroup(monitorgroup,String.valueOf(resid));
								updateDisplayName((String)additionalProps.get("displayname"),String.valueOf(resid));
								
						    	if(successful)
						    	{
						    		description = "Resourceid="+String.valueOf(resid);
						    	}
						    	else
						    	{
						    		description = errormsg;
						    	}
							}
		        			else
		        			{
		        				associateToMonitorGroup(monitorgroup,(String)dcprop.get("id"));
								updateDisplayName((String)additionalProps.get("displayname"),(String)dcprop.get("id"));
								
								description = "Resourceid="+dcprop.get("id");
		        				
		        			}
		        				
			                }
			                else
			                {
			                	// On failure, Ping uses the message returned by addMonitors, and
			                	// every other type uses the "error" stored in dcprop.
			                	description = monitortype.equals("Ping Monitor") ? errormsg : dcprop.getProperty("error");
			                }
		        			
		        			 // The line has four tab-separated fields: status, the host from
		        			 // dcprop, the port from dcprop's "PORT", and the description.
		        			 String logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" :"+((successful)?FormatUtil.getString("Success"):FormatUtil.getString("Failed"))+"\t"+FormatUtil.getString("Host")+" : "+dcprop.getProperty("givenhost")+"\t"+FormatUtil.getString("am.webclient.hostdiscovery.port")+" : "+dcprop.getProperty("PORT")+"\t"+FormatUtil.getString("Description")+" : "+FormatUtil.getString(description);
				writetolog(logfile,logmessage);
			    
		        }
		    }
		    catch (Exception ex)
		    {
		        ex.printStackTrace();
		    }
			
			
	    }
		
		/**
		 * Returns without doing anything if either argument is null or empty. Single quotes are
		 * doubled before the name goes into the statement, so Sales' hosts becomes 'Sales''
		 * hosts'. The same statement text is then passed to EnterpriseUtil.addUpdateQueryToFile.
		 */
		public void updateDisplayName(String displayname,String resourceid)
		{
		    try
		    {
		        if(displayname == null || displayname.equals("") || resourceid == null || resourceid.equals(""))
		        {
		            System.out.println("Display Name error :"+displayname);
		            return;
		        }
		        String updateDispName = "update AM_ManagedObject set DISPLAYNAME='" + displayname.replace("'", "''") + "' where RESOURCEID="+resourceid;
		        // The return value is ignored; the instance is fetched before the static statement
		        // methods are used, as elsewhere in this class.
		        AMConnectionPool.getInstance();
		        
				AMConnectionPool.executeUpdateStmt(updateDispName);
				
				EnterpriseUtil.addUpdateQueryToFile(updateDispName);
				
		    }
		    catch(Exception ex)
		    {
		        ex.printStackTrace();
		    }
		}
		
		/**
		 * Returns early for a blank group or for resid "-1", which a failed Ping add leaves
		 * behind. Otherwise it looks up the group's id, inserts the parent-child mapping, adds the
		 * dependent attributes and applies RCA to the group. If no group matches, nothing happens.
		 */
		public void associateToMonitorGroup(String monitorgroup,String resourceid)
		{

			if(monitorgroup==null || monitorgroup.trim().equals("") || resourceid==null || resourceid.equals("-1"))
			{
				return;
			}
			else
			{
	    	AMConnectionPool.getInstance();
			   ResultSet rs = null;
			try {
				String qry="";
				// In this edition the group name is split on "_", so "North_Main" means customer
				// "North" and site "Main", and only the first two tokens are used. A name without
				// "_" makes the second nextToken throw; the exception is printed and nothing is
				// linked. In the other edition, the group is found by display name among rows of
				// TYPE 'HAI'.
				if(EnterpriseUtil.isIt360MSPEdition)
				{
					// monitor group is given as <customer>_<site>
					StringTokenizer strToken = new StringTokenizer(monitorgroup,"_");
					String customer = strToken.nextToken();
					String site = strToken.nextToken();
					
					qry = "select SITEID as RESOURCEID from SITEINFO sinfo inner join CUSTOMERINFO cinfo on sinfo.CUSTOMERID=cinfo.CUSTOMERID where cinfo.CUSTOMERNAME='"+customer.replace("'", "''")+"' and sinfo.SITENAME='"+site.replace("'", "''")+"'";
				}
				else
				{
				   qry = "select RESOURCEID from AM_ManagedObject WHERE DISPLAYNAME='"+monitorgroup.replace("'", "''")+"' and TYPE='HAI'";
				}
				rs = AMConnectionPool.executeQueryStmt(qry);
				// Only the first matching row is used when several groups share a name.
				if (rs.next()) {
					 String haid = rs.getString("RESOURCEID");
					
					 
					 int Pid = Integer.parseInt(haid);
					 int Cid = Integer.parseInt(resourceid);
					 
					 DBUtil.insertParentChildMapper(Pid,Cid);
					 
						
					 AMAttributesDependencyAdder adder=new AMAttributesDependencyAdder();
					 adder.addDependentAttributes(Integer.parseInt(haid),Integer.parseInt(resourceid));
	        
					 new AMRCAnalyser().applyRCA(Integer.parseInt(haid),17,System.currentTimeMillis(),true,true,1);
					 new AMRCAnalyser().applyRCA(Integer.parseInt(haid),18,System.currentTimeMillis(),true,false,2);
				}
	        
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
			   
				      // The result set is closed even when the lookup or the linking throws, and
				      // errors from close are ignored.
				      try{  if(rs != null)rs.close();}catch(Exception e){}
			    
			}
			  
			}
		}	
		/**
		 * Appends one timestamped line, but only to a file that already exists; it never creates
		 * the file, and a missing file only prints a console message. A null path throws inside
		 * the try and is printed. The writer is closed in finally.
		 */
		public void writetolog(String logfile,String logentry)
		 {
			 FileWriter fw = null;
			 
			 try
			 {
				 File log_loc=new File(logfile);
				if (log_loc.exists()) {
					 fw = new FileWriter(log_loc,true);
					 fw.write(new Date()+" : "+logentry+"\n");
				   }
		             else{
		            	 System.out.println("BulkAddMonitors:Error in writting to log file"+logfile);
					}
			 }
			 catch(Exception ex)
			 {
				 ex.printStackTrace();
			 }
			
			 finally{
		        		 if(fw!=null)try{fw.close();}catch(Exception ex1){ex1.printStackTrace();}
		         }
		 }
	
		 
		/**
		 * Loads CreateNewMo by reflection, collects the type's script arguments from dcprop,
		 * checks authentication through the type's data collector class and then creates the
		 * monitor. Agent-enabled types get a parent monitor plus one child for the server and one
		 * for each agent; all other types get a single monitor.
		 */
		public void addConfMonitor(){
			String logfile = (String)additionalProps.get("logfile");
			String displayname=(String)additionalProps.get("DisplayName");
			String montype=(String)additionalProps.get("monitortype");		
	    	String pollinterval=(String)additionalProps.get("PollInterval");
	    	String monitorgroup=(String)additionalProps.get("MonitorGroup");
	        
	        AMConnectionPool.getInstance();
	        CustomDCInf amdc = null;
	        ConfCreateMoInf inf=null;
	        try
	        {	            	           
	            // If this class cannot be loaded, inf stays null and the else branch at the end
	            // logs the row as not added.
	            inf = (ConfCreateMoInf)Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance(); //No I18N             
	        }catch(Exception e){e.printStackTrace();}
	        
	        if(inf != null)
	        {
	            
	                try
	                {
	            
	            // The default is 300 seconds. PollInterval is given in minutes, so "10" becomes
	            // 600. A non-numeric value throws and is caught by the outer catch, which logs
	            // "not added successfully".
	            int poll_interval = 300;
	            if(pollinterval!=null && !pollinterval.equals(""))
	            {
	                poll_interval = Integer.parseInt(pollinterval)*60;
	            }
	            
	                    
	            // These defaults (the script data collector, JAVACLASS and the script base type)
	            // apply only when NewMonitorUtil.getClass returns null for the type.
	            String amcreated = "YES";
	            String dcclass = "com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector";//No I18N
	            String dctype = "JAVACLASS";//No I18N
	            String basetype = "Script Monitor";//No I18N
	            int baseid = -1;
	            String addtoapplication="false";
	            String haid="";
	            ArrayList args = NewMonitorUtil.getArgsforConfMon(montype);
	            baseid = NewMonitorUtil.getBaseId(montype);
	            Properties argsprops = getValuesforArgs(args);
	            Properties discoverPageUIDetails = ConfMonitorConfiguration.getInstance().getTypeDescription(montype);
	            
	            // Any non-blank group sets addtoapplication to "true", even when getHaid finds no
	            // match and haid stays "".
	            if(monitorgroup!=null && !monitorgroup.trim().equals(""))
	            {
	            		addtoapplication="true";
	            		String id= getHaid(monitorgroup);
	            		if(id != null && !id.trim().equals(""))
		            		haid = id;
	            		
	            }
	            
	           
	            boolean dcsucess = true;
	            Properties authresult = null;
	            
	            Properties props = NewMonitorUtil.getClass(montype);
	            if(props != null)
	            {
	                amcreated  = props.getProperty("amcreated");//No I18N
	                dcclass = props.getProperty("dcclass");//No I18N
	                dctype = props.getProperty("dctype");//No I18N
	                if(dctype != null && !dcclass.equals(""))
	                {
	                    try
	                    {
	                        amdc = (CustomDCInf)Class.forName(dcclass).newInstance();
	                        argsprops.setProperty("Adding_RESOURCETYPE", montype);//No I18N
	                        // The check passes only when "authentication" is exactly "passed". If
	                        // the property is missing, equals throws, and the catch below treats
	                        // that as a failed check.
	                        authresult = amdc.CheckAuthentication(argsprops);
	                        if(authresult.getProperty("authentication").equals("passed"))
	                        {
	                            dcsucess = true;
	                        }
	                        else
	                        {
	                            dcsucess = false;
	                        }
	                    }
	                    catch(Exception exc)
	                    {
	                        exc.printStackTrace();
	                        dcsucess = false;
	                    }
	                    catch(NoClassDefFoundError er)
	                    {
	                        er.printStackTrace();
	                        dcsucess = false;
	                        if(montype.equals("WebsphereMQ"))
	                        {
	            				 String logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" Failed for monitor '"+ displayname+ "'.Description :"+FormatUtil.getString("am.mqseries.errormsg.classmissing");
		        			     writetolog(logfile,logmessage);
		        			    
		        			     return;
	                        }
	                    }
	                }
	                
	            }
            	// Defaults to "NO" when the type description is missing or has no IS-AGENT-ENABLED
            	// entry.
            	String isAgentEnabled =  "NO";
	            String agentassociationmethod="";
	            if(discoverPageUIDetails != null && discoverPageUIDetails.getProperty("IS-AGENT-ENABLED") != null)
	            {
	            	isAgentEnabled = discoverPageUIDetails.getProperty("IS-AGENT-ENABLED");
	            }
	            
	            if(isAgentEnabled != null && isAgentEnabled.equalsIgnoreCase("YES"))
	            {
	            	
		            String runOnServer = (String)additionalProps.get("runOnServer"); 
		            String runOnAgent = (String)additionalProps.get("runOnAgent"); 
		            
		            ArrayList selectedAgents = new ArrayList();
		            HashMap displayNamesMap = new HashMap();
		            HashMap agentIdMap = new HashMap();
		            // An agent-only row ignores a failed server-side authentication and goes on to
		            // create the monitor. Null runOnServer or runOnAgent values throw here and are
		            // caught by the outer catch.
		            if(runOnServer.equals("False") && runOnAgent.equals("True") && !dcsucess)
		    		{
		    			dcsucess = true;
		    		}
		            if(dcsucess)
		    		{
		    			// A row that names neither location runs on the server, and a note saying
		    			// so is appended to its success log line.
		    			if(runOnServer.equals("False") && runOnAgent.equals("False"))
		    			{
		    				agentassociationmethod=" Associated monitor to Applications Manager server,as no location is mentioned in the CSV.";
		    				runOnServer="True";
		    			}

		    			int agentCount = 0;
		    			boolean isValidAgents = false;
		    			if(runOnAgent.equals("True"))
		    			{
		    				
		    				selectedAgents = (ArrayList)additionalProps.get("SelectedAgents");
		    				
		    				 // gets the agent Display name and Id details.
			    			if(selectedAgents != null && selectedAgents.size() > 0)
			    			{
			    				 agentCount = selectedAgents.size();
				    			 HashMap agentDetails = getAgentDetails(selectedAgents,agentCount);
				    			
				    			 if(agentDetails != null && !agentDetails.isEmpty())
				    			{
				    				displayNamesMap= (HashMap)agentDetails.get("DisplayNames");
				    				agentIdMap=(HashMap)agentDetails.get("AgentId");
				    				// isValidAgents is true as soon as at least one of the named
				    				// agents exists in the agent table.
				    				isValidAgents = (Boolean)agentDetails.get("isValidAgents");
				    			}
			    			}
		    			}
		    			
		    			// If the monitor should not run on the server and none of the named agents
		    			// is valid, the row is logged as failed and nothing is created, not even
		    			// the parent.
		    			if(runOnServer.equals("False") && isValidAgents == false)
		    			{
		    				String logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" Failed for monitor '"+ displayname+ "'.Description :"+"As agents given are not valid";
			       			writetolog(logfile,logmessage);
		    				return;
		    			}
		    			else
		    			{
		    				// Creates the parent monitor.
		    				 int parent_resourceid = inf.createMo(displayname,montype,poll_interval,baseid,basetype,amcreated,dcclass,dctype,dcsucess,argsprops,authresult,addtoapplication,haid,args,true,-1,-1);			             
		   			    	 // Creates the monitor on the server if no agent is given or run on server is selected.
			    		    if(agentCount == 0 || runOnServer.equals("True"))
			   				{
			    		    	 
			    		    	// The server child is named after the display name plus "-Local",
			    		    	// so "Web1" becomes "Web1-Local". Its agent id comes from
			    		    	// EnterpriseUtil.getDistributedStartResourceId, and its link to
			    		    	// the parent gets the next RELATIONSHIPID.
			    		    	String disname = displayname+"-"+"Local";
			    		    	 int agentId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
			    		    	 int resourceid = inf.createMo(disname,montype,poll_interval,baseid,basetype,amcreated,dcclass,dctype,dcsucess,argsprops,authresult,null,(String) null,args,false,parent_resourceid,agentId);
		                         int nextRowId = NewMonitorUtil.getNextTableId("AM_EUM_PARENTCHILD_MAPPING", "RELATIONSHIPID");
		                         String insertQry="insert into AM_EUM_PARENTCHILD_MAPPING (RELATIONSHIPID,PARENTID,CHILDID) values ("+nextRowId+","+parent_resourceid+","+resourceid+")";
		                         AMConnectionPool.executeUpdateStmt(insertQry);
			   				}
			    		    //	Creates the monitor on the agent.
			    		    for(int k=0;k<agentCount;k++)
			    		    {
			    		    	try
			    		    	{
			    		    		// getAgentDetails maps any unknown agent to "-1", so such
			    		    		// agents are only logged. Each agent has its own try block, so
			    		    		// one failure does not stop the remaining agents.
			    		    		int agentId = Integer.parseInt((String)agentIdMap.get(selectedAgents.get(k)));
				    		    	if(agentId == -1)
				    		    	{
				    		    		writetolog(logfile,FormatUtil.getString("Location "+selectedAgents.get(k)+" given for "+displayname+" is Not valid"));
				    		    	}
				    		    	else
				    		    	{
				    		    		String disname = displayname;
				    		    		if(displayNamesMap.get(selectedAgents.get(k)) != null)
				    		    		{
				    		    			// Each agent child gets the agent's display name as a
				    		    			// suffix, so "Web1" on an agent shown as "East"
				    		    			// becomes "Web1-East". If the agent has no display
				    		    			// name, the plain name is used.
				    		    			disname = displayname+"-"+(String)displayNamesMap.get(selectedAgents.get(k));
				    		    		}
				    		    		int resourceid = inf.createMo(disname,montype,poll_interval,baseid,basetype,amcreated,dcclass,dctype,dcsucess,argsprops,authresult,null,(String) null,args,false,parent_resourceid,agentId);
				    		    		
				    		    		int nextRowId = NewMonitorUtil.getNextTableId("AM_EUM_PARENTCHILD_MAPPING", "RELATIONSHIPID");
				                        String insertQry="insert into AM_EUM_PARENTCHILD_MAPPING (RELATIONSHIPID,PARENTID,CHILDID) values ("+nextRowId+","+parent_resourceid+","+resourceid+")";
				                        AMConnectionPool.executeUpdateStmt(insertQry);
				    		    	}
			    		    	}
			    		    	catch(Exception ee)
			    		    	{
			    		    		ee.printStackTrace();
			    		    	}
			    		    }
			    		    
		    				// A single success line is written for the parent, whatever happened
		    				// to the individual child monitors.
		    				if(parent_resourceid != -1)
		    				{
		    					String logmessage = displayname+" of type "+montype+" is added successfully."+agentassociationmethod;
		       			     	writetolog(logfile,logmessage);
		    				}
		    				
		    			}
		    			
		    		}
	            }
	            
	            
	            
		   		
	           // Agent-enabled types never create a monitor here, because their monitors were
	           // created above. A failed check for any type, including an agent-enabled type
	           // running on the server, falls through to the failure line below.
	           if(dcsucess)
	            {
		            if(isAgentEnabled.equals("NO"))
		            {
		                int resourceid = inf.createMo(displayname,montype,poll_interval,baseid,basetype,amcreated,dcclass,dctype,dcsucess,argsprops,authresult,addtoapplication,haid,args,false,-1,-1);			             
		                if(resourceid != -1)
		                {
		    						 String logmessage = displayname+" of type "+montype+" is added successfully.";
		           			     		writetolog(logfile,logmessage);
		    				}
	    				}
	            }
                else
                {
        			 String logmessage = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus")+" Failed for monitor '"+ displayname+ "'.Description :"+authresult.getProperty("error");
        			writetolog(logfile,logmessage);
        		}
	            }
	            catch(Exception e)
		    {
	            	String logmessage = displayname+" of type "+montype+" is not added successfully. See log file for traces";
       			     writetolog(logfile,logmessage);
           			     
	            	e.printStackTrace();
	            }
	            
	        
	        }
	        else
	        {
	        	
        			 String logmessage = displayname+" of type "+montype+" is not added successfully. See log file for more traces";
       			     writetolog(logfile,logmessage);
		    	
	        }
	    }
		
		
		 
		 /**
		  * args holds two parallel lists: names at index 0 and types at index 1. A "UT" argument
		  * of type "6" is set to the current time in milliseconds, and any argument that has a
		  * value in dcprop takes that value instead. Names not listed in args are never copied.
		  */
		 public Properties getValuesforArgs(ArrayList args) 
		 {
	        Properties props = new Properties();
	        ArrayList args_name = (ArrayList)args.get(0);
	        ArrayList args_type = (ArrayList)args.get(1);
	        for(int i = 0; i < args_name.size(); i++)
			{
	            if(((String)args_name.get(i)).equals("UT") && ((String)args_type.get(i)).equals("6"))
	        		{
	                	props.setProperty((String)args_name.get(i),Long.toString(System.currentTimeMillis()));
	        		}
	            if(dcprop.getProperty((String)args_name.get(i)) != null)
	        		{
	                	props.setProperty((String)args_name.get(i),dcprop.getProperty((String)args_name.get(i)));
	        		}
	            
			}      
	        return props;
	     }
		 /**
		  * Returns "" when no HAI row matches the display name or when the query fails, so callers
		  * must check for an empty result.
		  */
		 public  String getHaid(String monitorgroup)
	        {
	            String query = "select RESOURCEID from AM_ManagedObject WHERE DISPLAYNAME='"+monitorgroup.replace("'", "''")+"' and TYPE='HAI'";
	        	AMConnectionPool.getInstance();
	        	ResultSet rs = null;
	            String haid="";
	            try
	            {
	                rs = AMConnectionPool.executeQueryStmt(query);
	                if(rs.next())
	                {
	                    haid = rs.getString("RESOURCEID");
	                }
	            }
	            catch(Exception e)
	            {
	                e.printStackTrace();
	            }
	            finally
	            {
	               
	            	  try{  if(rs != null)rs.close();}catch(Exception ex){ex.printStackTrace();}
	                
	            }
	            
	            return haid;
	        
	        }
		 /**
		  * Returns three entries: agent name to display name, agent name to id, and whether any
		  * row matched. Agents that are not in the table are added with id "-1" and a null display
		  * name, so every name in the list has an entry.
		  */
		 public HashMap getAgentDetails(ArrayList selectedAgents,int agentCount)
		 {
			 HashMap agentDetails = new HashMap();
			 HashMap displayNamesMap = new HashMap();
			 HashMap agentIdMap = new HashMap();
			 boolean isValidAgents = false;
			 String getAgentDetails = "select AGENTID,DISPLAYNAME,AGENTNAME from AM_RBMAGENTDATA where "+getCondition("AGENTNAME",new Vector(selectedAgents));
			 ResultSet rs = null;
			 try
			 {
			
			 	rs = AMConnectionPool.executeQueryStmt(getAgentDetails);
			 	while(rs.next())
			 	{
			 		displayNamesMap.put(rs.getString("AGENTNAME"),rs.getString("DISPLAYNAME"));
			 		agentIdMap.put(rs.getString("AGENTNAME"),rs.getString("AGENTID"));
			 		isValidAgents = true;
			 	}
			 	
			 }
			 catch(Exception e)
			 {
			 	e.printStackTrace();
			 }
			 finally{
					try
					{
						// If the query threw, rs is still null here; the resulting exception is
						// caught and printed.
						rs.close();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			 
			 // agents not found in the table are marked invalid
			 Iterator it = selectedAgents.iterator();
			 while(it.hasNext())
			 {
				 String agent= (String)it.next();
				 if(!agentIdMap.containsKey(agent))
				 {
					 agentIdMap.put(agent,"-1");
					 displayNamesMap.put(agent,null);
				 }
			 }
			 agentDetails.put("DisplayNames",displayNamesMap);
			 agentDetails.put("AgentId",agentIdMap);
			 agentDetails.put("isValidAgents",isValidAgents);
			 return agentDetails;
			 
		 }
		 /**
		  * Builds a quoted IN list with single quotes doubled, so AGENTNAME with ["a","b"] gives
		  * AGENTNAME in ('a','b'). getAgentDetails calls it only with a non-empty list.
		  */
		 public String getCondition(String column, Vector v) {
				StringBuffer sb = new StringBuffer(column + " in (");
				if (v.size() > 0) {
					for (int i = 0; i < v.size(); i++) {
						String value = String.valueOf(v.get(i)).replace("'", "''");
						if (i + 1 == v.size()) {
							sb.append("'" + value + "')");
						} else {
							sb.append("'" + value + "',");
						}
					}
				}
				return sb.toString();
			}
		 
		
		
}
