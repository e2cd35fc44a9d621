/*
 * Waits 60 s, then polls every second until Constants.confMonitorsSetupOver is true or about ten
 * more minutes pass, then calls setMan_UnMan. Next it creates an AM_KeyValueDataCollector for each
 * script, QENGINE, WMI, file and directory monitor, and for each type whose base type is Script
 * Monitor. Each collector is stored in resid_instance by resource id and scheduled to run one
 * minute later. For file and directory monitors it first updates attribute units. At the end the
 * same map is handed to AMScriptProcess.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

class StartData_Collection implements Runnable {
    /**
     * Keyed by resource id string; a later put for the same id replaces the earlier collector.
     */
    public static HashMap resid_instance = new HashMap();

    public void run() {
        try {
            // An interrupt during this first sleep jumps to the outer catch, skipping both the
            // wait and setMan_UnMan, and collection setup still runs.
            Thread.sleep(60000);
            long temp = 0;
            while (!(Constants.confMonitorsSetupOver))
            {
                try
                {
                    Thread.sleep(1000);
                    temp = temp + 1000;
                    // temp counts milliseconds slept; it must exceed 600000, so the loop stops
                    // after 601 one-second sleeps, about 11 minutes after run began.
                    if(temp > 600000)
                       break;       
                    
                }
                catch(Exception exc)
                {
                   //ignore
                }
            }
            
            DataCollectionControllerUtil.setMan_UnMan();
        } catch (InterruptedException ie) {
           //ignore
        }
        try {

            System.out.println("Calling startDataColl==1");
            // Called only to make sure the pool exists; the returned instance is not used.
            AMConnectionPool.getInstance();
            String funit = "";
			String dunit = "";
            String query = "select resourceid,resourcename,type from AM_ManagedObject where type ='Script Monitor' or type='QENGINE' or type='Generic WMI' or type='file' or type='directory'";

            AMDataCollectionHandler handler = AMDataCollectionHandler
                    .getInstance();
            ArrayList rows = handler.getRows(query);
            System.out.println("the rows:"+rows);
            for (int i = 0; i < rows.size(); i++) {
                ArrayList row = (ArrayList) rows.get(i);
                String resourceid = (String) (row.get(0));
                String resourcename = (String) row.get(1);
                String type = (String) row.get(2);

                System.out.println("Calling startDataColl==2");

                String updateUnit = "";

                // The UPDATE affects fixed attribute ids for all monitors of the type, so it runs
                // with the same SQL once per matching row. A failure is printed and the row is
                // still scheduled.
                if (type.equals("file")) {

                    funit = AMAutomaticPortChanger.getFileUnit();

                    updateUnit = "update AM_ATTRIBUTES set UNITS='" + funit
                            + "' where ATTRIBUTEID=6010 or ATTRIBUTEID=6012";
                    
                    try {
                    	
                        com.adventnet.appmanager.db.AMConnectionPool.executeUpdateStmt(updateUnit);
                        EnterpriseUtil.addUpdateQueryToFile(updateUnit);
                        
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else if (type.equals("directory")) {

                    dunit = AMAutomaticPortChanger.getDirUnit();

                    updateUnit = "update AM_ATTRIBUTES set UNITS='" + dunit
                            + "' where ATTRIBUTEID=6002 or ATTRIBUTEID=6013";
                    try {
                    	
                        com.adventnet.appmanager.db.AMConnectionPool.executeUpdateStmt(updateUnit);
                        EnterpriseUtil.addUpdateQueryToFile(updateUnit);
                        
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                
                AM_KeyValueDataCollector amkv = new AM_KeyValueDataCollector(resourceid,resourcename, type);
                if (amkv != null) {
                  
                  resid_instance.put(resourceid, amkv);
                  // The first run is scheduled one minute from now on the scheduler named
                  // "KeyValue_Monitor".
                  com.adventnet.management.scheduler.Scheduler.getScheduler(
                      "KeyValue_Monitor").scheduleTask(amkv,
                          System.currentTimeMillis() + (1 * 60 * 1000));
              }
            }
            
            System.out.println("Calling startDataColl==3");


          String qry1 = "select resourceid,resourcename,type,BASETYPE,TYPEID,AMCREATED,DCCLASS,DCTYPE from AM_ManagedObject,AM_MONITOR_TYPES where BASETYPE='Script Monitor' and AM_ManagedObject.TYPE=AM_MONITOR_TYPES.TYPENAME";
          rows = handler.getRows(qry1);
          System.out.println("the rows:"+rows);
          for (int i = 0; i < rows.size(); i++) {
              ArrayList row = (ArrayList) rows.get(i);
              String resourceid = (String) (row.get(0));
              String resourcename = (String) row.get(1);
              String type = (String) row.get(2);
              String basetype=(String) row.get(3);
              // A non-numeric TYPEID throws to the outer catch, which stops the loop and skips the
              // AMScriptProcess assignment.
              int baseid=Integer.parseInt((String) row.get(4));			
              String amcreated=(String) row.get(5);
              String dcclass=(String) row.get(6);
              String dctype=(String) row.get(7);
            
              System.out.println("Calling startDataColl==4"); 
              Properties p = new Properties();
              System.out.println("The type====>"+type);
              p = DataCollectionControllerUtil.getAttributeProps(type);
              System.out.println("The Properties p====>"+p);
              AM_KeyValueDataCollector amkv=null;
             
              // "NO" selects the constructor without collector class and type; any other value
              // passes amcreated, dcclass and dctype too.
              if(amcreated.equals("NO"))
              {
                	amkv = new AM_KeyValueDataCollector(resourceid, resourcename, type,basetype,baseid, p);
              }
              else
                	amkv = new AM_KeyValueDataCollector(resourceid, resourcename, type,basetype,baseid, p,amcreated,dcclass,dctype);
              
              if (amkv != null) {
                 
                resid_instance.put(resourceid, amkv);
                 // QueryMonitor collectors get their own scheduler; all other types share
                 // "KeyValue_Monitor".
                 if(type!=null && type.equals("QueryMonitor")){
                    com.adventnet.management.scheduler.Scheduler.getScheduler("QueryMonitor").scheduleTask(amkv,System.currentTimeMillis() + (1 * 60 * 1000));
                  }
                  else {
                   com.adventnet.management.scheduler.Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv,System.currentTimeMillis() + (1 * 60 * 1000));
                  }
              }
              
              
             }
          
           // Shares the map by reference, so later puts are visible through AMScriptProcess;
           // reached only when no exception occurred above.
           AMScriptProcess.resid_instance = resid_instance;
        } 
        
        catch (Exception exc) {
            exc.printStackTrace();
        }
    }

}
