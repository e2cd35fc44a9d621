/*
 * Polls one RBM monitor as a task on the scheduler named "RBM_Monitor", and can also run a script
 * test locally through cscript. Each run skips and re-queues a monitor that is unmanaged or under
 * maintenance. Otherwise it reads the monitor's AM_RBMDATA row, packs the script and its map file
 * into Properties, hands them to AgentUtil and marks CURRENTSTATUS as 1. The fields script and
 * pollInterval are first set by setMonitorDetails and then overwritten from the database on every
 * poll, so scheduleTask uses the latest stored interval. The teststatus flag and the
 * rIdVsScheduler map are static and shared by all instances.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.io.File;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

public class RBMMonitor implements java.lang.Runnable {

    public int resourceId = 0;
    public Vector urlsId = null;
    
    public String script = "";
    public long pollInterval = 300000l;
    public long timeout = 300L;
    
    
    
    public Vector urls = null;
    String port = System.getProperty("webserver.port");

    public boolean pollnow = false;
    /**
     * Shared by every caller of startScriptExecution; this class only ever sets it to true, and
     * the wait loop there ends once it reads false or the timeout is reached.
     */
    public static volatile boolean teststatus = false;
   
    public long lastPollTime = 0;
    /**
     * Keyed by the resource id as a string; scheduleAgentExecution compares the stored value with
     * this instance by reference, so only the registered instance re-queues itself.
     */
    public static HashMap rIdVsScheduler = new HashMap(); 
    
    public RBMMonitor(boolean now) {
        this.pollnow = now;
    }

    
    public void run() {
        System.out.println("startScriptExecution :::::::::: "+ resourceId);
        if(DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceId))) {
            System.out.println("Monitor "+resourceId+" is in unmanaged state.Datacollection not done.");
            long starttime = System.currentTimeMillis();
            long nextpoll = starttime+pollInterval;
            com.adventnet.appmanager.util.Constants.updateErrors(resourceId,"information","am.datacollection.unmanaged",starttime,nextpoll,-1,starttime);
            scheduleTask(); 
            return;
        }
        if(DataCollectionControllerUtil.underMaintenance(resourceId, 8110, System.currentTimeMillis()))
        {   
        	long starttime = System.currentTimeMillis();
            long nextpoll = starttime+pollInterval;
            com.adventnet.appmanager.util.Constants.updateErrors(resourceId,"information","am.datacollection.maintenance",starttime,nextpoll,-1,starttime);
            scheduleTask();   
            return;        	
        }
        // Unlike the skip paths above, this path calls scheduleTask only when no data could be
        // sent to the agent (see scheduleAgentExecution).
        scheduleAgentExecution();
    }
    
    public void scheduleAgentExecution(){
    	try{
			Properties args = getInputData();
			// args is null when no AM_RBMDATA row exists or reading the data fails; nothing is
			// sent to the agent then, and a monitor still registered is polled again later.
			if(args != null){
				AgentUtil.getInstance().scheduleAgentMonitor(args);
				AMConnectionPool amcp = AMConnectionPool.getInstance();
				amcp.executeUpdateStmt("update AM_RBMDATA set CURRENTSTATUS=1 where RESOURCEID="+resourceId+" ");
			}else if(rIdVsScheduler.get(""+resourceId) == this){
				scheduleTask();
			}
			
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Returns null when the row is missing or any step throws, and the finally block closes the
     * result set on every path. A LASTMODIFIEDTIME of -1 means no time is stored yet, so the .wcs
     * file's time is read and saved, which is 0 for a missing file. Otherwise a changed file time
     * is saved, and an absent file leaves the stored value as it is.
     */
    public Properties getInputData(){
    	Properties args  = new Properties();
    	ResultSet rst = null;
    	try{
    		AMConnectionPool amcp = AMConnectionPool.getInstance();
        	lastPollTime = System.currentTimeMillis();
        	args.put("resourceid", resourceId);
        	rst = amcp.executeQueryStmt("select RESOURCEID,AGENTID,SCRIPT,TIMEOUT,CURRENTSTATUS,POLLINTERVAL,LASTMODIFIEDTIME from AM_RBMDATA where RESOURCEID="+resourceId+"");
			if(rst.next()){
				String agtName = rst.getInt(2)+"";
				script = rst.getString(3);
				long t = rst.getLong(4);
				pollInterval = rst.getLong(6);
				long lmt = rst.getLong(7);
				int update = 1;
				
				args.put("script",script);
				args.put("timeout",t+"");
				
				// Paths are relative to the working directory and named after the script, e.g.
				// script "login" gives ./projects/rbmsuite/webscripts/login/login.wcs and
				// login.map beside it.
				String path = "."+File.separator+"projects"+File.separator+"rbmsuite"+File.separator+"webscripts"+File.separator+script+File.separator;
				if(lmt == -1){
					update = 1;
					File f = new File(path+script+".wcs");
					lmt = f.lastModified();
					amcp.executeUpdateStmt("update AM_RBMDATA set LASTMODIFIEDTIME="+lmt+" where RESOURCEID="+resourceId+" ");
				}else{	
					File f = new File(path+script+".wcs");
					if(f.exists()){
						if(  f.lastModified() == lmt){					
							update = 0;
						}else{
							update = 1;
							lmt = f.lastModified();
							amcp.executeUpdateStmt("update AM_RBMDATA set LASTMODIFIEDTIME="+lmt+" where RESOURCEID="+resourceId+" ");
						}
					}
				}
				
				String scriptcontent = java.net.URLEncoder.encode(RBMDataCollector.getFileContent(path+script+".wcs"),"UTF-8");
				String scriptmapcontent = java.net.URLEncoder.encode(RBMDataCollector.getFileContent(path+script+".map"),"UTF-8");
				args.put("scriptcontent",scriptcontent);
				args.put("scriptmapcontent",scriptmapcontent);
				
				args.put("pollinterval",pollInterval+"");
				args.put("ut",lmt);
				args.put("type","RBM");
				return args;
			}else{
				System.out.println("[ No Schedule Related to this RESOURCEID : "+resourceId+"]");
				return null;
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		AMConnectionPool.closeStatement(rst);
    	}
    	return null;
    }
    
    /**
     * Creates and starts the shared scheduler on first use. With pollnow set, any copy of this
     * task already queued is removed, the flag is cleared and the run is queued five seconds
     * ahead; otherwise it is queued pollInterval ahead, e.g. 300000 ms later. If that step throws,
     * a fixed five minutes is used.
     */
    public void scheduleTask() {
        System.out.println("--------[ Scheduling RBM ] [ Resource ID : "+resourceId+" ] [ Script : "+script+" ] [ Pollinterval : "+pollInterval+"]------");
        Scheduler schedular = Scheduler.getScheduler("RBM_Monitor");
        long datacollectiontime = 0l;
        if(schedular == null) {
            schedular = Scheduler.createScheduler("RBM_Monitor");
            schedular.start();
        }
        try {
            if(pollnow) {
                pollnow = false;
                datacollectiontime = System.currentTimeMillis()+5000;
                schedular.removeTask(this);
            } else {
                datacollectiontime = System.currentTimeMillis()+pollInterval;
            }
        } catch(Exception exc) {
            exc.printStackTrace();
            datacollectiontime = System.currentTimeMillis()+300000l;
        }
        System.out.println("Next Schedule Time : "+datacollectiontime);
        schedular.scheduleTask(this, datacollectiontime);
    }

    /**
     * Synchronized on the class, so only one local test runs at a time. It deletes the old results
     * file, sets CURRENTSTATUS to 1, launches cscript on a helper thread and polls teststatus
     * every five seconds. CURRENTSTATUS is set back to 0 afterwards, even when the wait threw.
     */
    public static synchronized void startScriptExecution(String scriptName,int resId,String webPort,long timeOut) {
        AMConnectionPool amc = AMConnectionPool.getInstance();
        System.out.println("This is RBM Thread Started for Resource Id : "+resId);
        try{
        	File f = new File("."+File.separator+"projects"+File.separator+"rbmsuite"+File.separator+"webscripts"+File.separator+scriptName+File.separator+"result_PageProperties.dat");
        	try{
        		if(f.exists()){
        			f.delete();
        		}
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        	
        	try{
        		amc.executeUpdateStmt("update AM_RBMDATA set CURRENTSTATUS=1 where RESOURCEID="+resId+" ");
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        	
        	RBMMonitor.teststatus = true;
            final String[]  executionQry  = {"cscript", "qenginescripts\\qe_cmd_test.vbs", scriptName, String.valueOf(resId), webPort};
            Thread tt = new Thread(){
                public void run(){
                    try{
                        // Output is merged and discarded and stdin is closed at once, so the child
                        // does not block on its streams; waitFor runs on this helper thread so the
                        // caller can keep polling teststatus.
                        Process p = new ProcessBuilder(executionQry).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                        p.getOutputStream().close();
                        p.waitFor();
                        System.out.println("[ Exceuting open browser done]");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            };
            tt.start();
            try{
                long curTime = 0;
                while(teststatus)
                {
                	System.out.println("[Test Status for "+resId+" ] : "+teststatus);
                	// With timeOut 12000 the loop sleeps at curTime 0, 5000 and 10000, then 15000
                	// fails this test, so the stop request goes out after about 15 seconds; a
                	// timeOut of 0 sends it on the first pass.
                	if(timeOut > curTime){
                		Thread.sleep(5000);
                		curTime += 5000;
                		
                		
                	}else{
                		String  executionQry1 = "cscript qenginescripts\\qe_cmd_test.vbs stopthetest";
                        System.out.println("Exit Query : "+executionQry1);
                		Runtime.getRuntime().exec(executionQry1);
                		System.out.println("[ Test exceeds timeout ] [ So Quits]");
                		
                		curTime = 0;
  			
                		// give the test up to 10 seconds to stop after the stop request
                		while(teststatus && (curTime <= 10000)){
                			Thread.sleep(2000);
                			curTime += 2000;
                		}
                		
                		break;
                	}
                }
                System.out.println("Test Ends So Quits : "+resId);
            }catch(Exception e){
                e.printStackTrace();
            }
            
            try{
            	amc.executeUpdateStmt("update AM_RBMDATA set CURRENTSTATUS=0 where RESOURCEID="+resId+" ");
            }catch(Exception e){
            	e.printStackTrace();
            }
            
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Sets the fields read by run and scheduleTask; call it before the task is first scheduled,
     * since resourceId is 0 until then.
     */
    public void setMonitorDetails(int rId,Vector ids, Vector r,String scp,long poll,long time) {
        this.urls = r;
        this.resourceId = rId;
        this.urlsId = ids;
        this.script = scp;
        this.pollInterval = poll;
        this.timeout = time;
    }
    

    public static void main(String args[]) throws Exception
    {
    
    }


}
