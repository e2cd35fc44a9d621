package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.management.scheduler.Scheduler;

import java.io.File;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

/**
 * This RBMMonitor is used to do the Datacollection for RBM monitors by
 * queueing their web scripts for execution by the agent.
 *
 */
public class RBMMonitor implements Runnable{

	public static HashMap rIdVsScheduler = new HashMap();
	public  int resourceId=0;							//Holds ResourceID of monitors.
	public  Vector urlsId=null;
	public String script = "";
	public long pollInterval=1000*60*5;
	public long timeout=60*5;
	public Vector urls=null;
	String port = System.getProperty("webserver.port");
	public boolean pollnow = false;

	public static volatile boolean teststatus = false;


	/**
	 * Constructor of RBMMonitor
	 * @param now whether to poll now
	 */
	public RBMMonitor(boolean now)
	{
		this.pollnow = now;
	}
	/**
	 * Skips and reschedules unmanaged or under-maintenance monitors,
	 * otherwise queues the script for the agent.
	 */

    public void run(){
        System.out.println("startScriptExecution :::::::::: "+resourceId);
        
        if (DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceId))) {
        	System.out.println("Monitor "+resourceId+" is in unmanaged state."+"Datacollection not done.");
        	long starttime = System.currentTimeMillis();
    		long nextpoll = starttime + pollInterval;
    		Constants.updateErrors(resourceId,"information","am.datacollection.unmanaged", starttime, nextpoll, -1,starttime);
        	scheduleTask();
        	return;
        }
        
        if (DataCollectionControllerUtil.underMaintenance(resourceId, 8110, System.currentTimeMillis())) {				//No I18N
			long starttime = System.currentTimeMillis();
    		long nextpoll = starttime + pollInterval;
    		Constants.updateErrors(resourceId,"information","am.datacollection.maintenance", starttime, nextpoll, -1,starttime);
        	scheduleTask();
			return;
		}
    	scheduleAgentExecution();

    } //end run()

    /**
     * Inserts a schedule entry for the agent and marks the script as running.
     */
    public void scheduleAgentExecution(){

    	ResultSet rst = null;
    	try{

    	AMConnectionPool.getInstance();

    	rst = AMConnectionPool.executeQueryStmt("select RESOURCEID,AGENTID,SCRIPT,TIMEOUT,CURRENTSTATUS,POLLINTERVAL,LASTMODIFIEDTIME" +
    			" from AM_RBMDATA where RESOURCEID="+resourceId+"");
            if(rst.next()){

                String agtName = rst.getInt(2)+"";

                script = rst.getString(3);

                pollInterval = rst.getLong(6);

                long lmt = rst.getLong(7);

                int update = 1;

                if(lmt == -1){
                    update = 1;
                	File f= new File("."+File.separator+"projects"+File.separator+"rbmsuite"+File.separator+"webscripts"+File.separator+script+File.separator+script+".wcs");
                	AMConnectionPool.executeUpdateStmt("update AM_RBMDATA set LASTMODIFIEDTIME="+f.lastModified()+" where RESOURCEID="+resourceId+" ");
                }
                else{
                	File f= new File("."+File.separator+"projects"+File.separator+"rbmsuite"+File.separator+"webscripts"+File.separator+script+File.separator+script+".wcs");

                    if(f.exists()){
                        if(f.lastModified() == lmt)update = 0;
                        else{
                            update = 1;
                        	AMConnectionPool.executeUpdateStmt("update AM_RBMDATA set LASTMODIFIEDTIME="+f.lastModified()+" where RESOURCEID="+resourceId+" ");
                        }
                    }
                }

                AMConnectionPool.executeUpdateStmt("insert into AM_RBMAGENTSCHEDULE(RESOURCEID,AGENTID,SCRIPT,UPDATESCRIPT,TIME) values("+resourceId+",'"+agtName+"','"+script+"',"+update+","+System.currentTimeMillis()+")");
                AMConnectionPool.executeUpdateStmt("update AM_RBMDATA set CURRENTSTATUS=1 where RESOURCEID="+resourceId+" ");

            }
            else{
                System.out.println("[ No Schedule Related to this RESOURCEID : "+resourceId+"]");
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        finally{
            if(rst != null){
                try{
                    AMConnectionPool.closeStatement(rst);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

    }

    public void scheduleTask(){
        System.out.println("--------[ Scheduling RBM ] [ Resource ID : "+resourceId+" ] [ Script : "+script+" ] ------");
    	Scheduler schedular = Scheduler.getScheduler("RBM_Monitor"); //No I18N
		long datacollectiontime = 0;
		if(schedular == null){
			schedular = Scheduler.createScheduler("RBM_Monitor"); //No I18N
			schedular.start();
		}
		try{
			datacollectiontime = System.currentTimeMillis()+pollInterval;

		}
		catch(Exception exc){
			datacollectiontime = System.currentTimeMillis()+1000*60*5;
		}
		System.out.println("Next Schedule Time : " + datacollectiontime);
    	schedular.scheduleTask(this, datacollectiontime);

    }
    /**
	 * Method to start and execute the script.
	 * Also updates the status flag in AM_RBMDATA
     * @param scriptName - name of the script to execute.
     * @param resId - Resourceid
     * @param webPort - webserver port
	 * */
	public synchronized static  void startScriptExecution(String scriptName,final int resId,String webPort,long timeOut){
		AMConnectionPool.getInstance();
		System.out.println("This is RBM Thread Started for Resource Id : "+resId);

		try{
			/**
			 * Code portion of deleting the output files.
			 * */
			try{

				File f = new File("."+File.separator+"projects"+File.separator+"rbmsuite"+File.separator+"webscripts"+File.separator+scriptName+File.separator+"result_PageProperties.dat");
				if(f.exists())f.delete();

			}
			catch(Exception e){
                e.printStackTrace();
			}

			/**
			 * Update the current status to mark the test as started.
			 * */
			try{
				AMConnectionPool.executeUpdateStmt("update AM_RBMDATA set CURRENTSTATUS=1 where RESOURCEID="+resId+" ");
			}
			catch(Exception e){
                e.printStackTrace();
			}

			teststatus = true;

			/**
			 * Opens the Browser of the test runner.
			 * */

			final String[] executionQry = {"cscript", "qenginescripts\\qe_cmd_test.vbs", String.valueOf(scriptName), String.valueOf(resId), String.valueOf(webPort)};//No I18N
			Thread tt = new Thread(){
			public void run(){
			try{
				Process p = new ProcessBuilder(executionQry).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
				p.getOutputStream().close();
				p.waitFor();
				System.out.println("[ Exceuting open browser done]");//No I18N
			}
			catch(Exception e){
				e.printStackTrace();
			}
			}
			};
			tt.start();

			/**
			 * Checks every 5 seconds whether the test completed or not
			 * along with the timeout criteria; on timeout stops the test
			 * and waits briefly for it to end.
			 * */

				try{

					long curTime = 0;

					while(teststatus){

					System.out.println("[Test Status for "+resId+" ] : "+teststatus);//No I18N

					if(timeOut > curTime){
					      Thread.sleep(5000);
					      curTime += 5000;
					}
					else{
						final String executionQry1 = "cscript qenginescripts\\qe_cmd_test.vbs stopthetest";//No I18N
						System.out.println("Exit Query : "+executionQry1);
                        Runtime.getRuntime().exec(executionQry1);
	                    System.out.println("[ Test exceeds timeout ] [ So Quits]");//No I18N
	                    curTime = 0;
                      while(teststatus && curTime <= 10000){
                          Thread.sleep(2000);
                          curTime += 2000;
                      }
                      break;

					 }
					}

					System.out.println("Test Ends So Quits : "+resId);//No I18N

				}
				catch(Exception e){
                e.printStackTrace();
				}

			/**
			 * Updates the current status flag.
			 * */

			try{
				AMConnectionPool.executeUpdateStmt("update AM_RBMDATA set CURRENTSTATUS=0 where RESOURCEID="+resId+" ");
			}
			catch(Exception e){
                e.printStackTrace();
			}

		}catch(Exception e){
            e.printStackTrace();
		}
	}

    /**
     * To set the monitor details to this model.
     * @param rId
     * @param ids
     * @param r
     */
	public void setMonitorDetails(int rId,Vector ids,Vector r,String scp,long poll,long time){
		urls = r;
		resourceId = rId;
		urlsId = ids;
		script = scp;
		pollInterval = poll;
		timeout = time;
	}



	public static void main(String st[])throws Exception{




	}



}
