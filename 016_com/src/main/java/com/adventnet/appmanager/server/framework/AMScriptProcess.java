/*
 * Starts three named schedulers and, on servers that are not the admin server, a thread running
 * StartData_Collection. isInitialized turns true once all of that starts without an exception.
 * shutDown destroys every Process held in AMScriptDataCollector.process_mem.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.RunProcessInterface;

import java.util.Collection;
import java.util.HashMap;

/** 
 * Starts the Key Value pair, Query Monitor and Prometheus schedulers and, on non-admin
 * servers, a thread that restarts the data collection.
 */
public class AMScriptProcess implements RunProcessInterface
{
    public static HashMap resid_instance = new HashMap();
    private boolean initialized = false;

    public void callMain(String[] args){
    	
        try{
            Scheduler schedular = Scheduler.createScheduler( "KeyValue_Monitor" );
            schedular.start();
            Scheduler schedularQM = Scheduler.createScheduler( "QueryMonitor" );
            schedularQM.start();
            // monitors added from a Prometheus server's targets (PrometheusConfUtil) run here
            Scheduler schedularProm = Scheduler.createScheduler( "Prometheus" );
            schedularProm.start();
            // Admin servers get the schedulers but run no data collection thread.
            if(! EnterpriseUtil.isAdminServer()){
                Thread dcthread = new Thread(new StartData_Collection());
                dcthread.start();
            }
            initialized = true;
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public boolean isInitialized()
    {
        return initialized;
    }
    
    
    public void shutDown()
    {
        // Destroy all script processes still running
        try{
            java.util.Collection col= AMScriptDataCollector.process_mem.values();
            int size= col.size();
            // The values are copied to an array before the loop. A Process that fails to destroy
            // throws, and the loop ends there.
            Object[] ob= col.toArray();
            System.out.println("The size of the process_mem===>"+AMScriptDataCollector.process_mem.size());
            for(int i=0;i<ob.length;i++)
            {
            Process p= (Process)ob[i];
	        p.destroy();
            }
             
       
            }catch(Exception exc){
            exc.printStackTrace();
            }
    }
}
