/*
 * Starts the key-value data collectors after startup. It waits one minute, then waits further
 * until monitor setup or EUM migration reports done, and calls setMan_UnMan. Three queries then
 * pick monitors: listed types, monitors whose base type is Script Monitor, and groups of type 3 or
 * 1013. For each one a collector is built, stored in resid_instance under its resource id and
 * scheduled to start one minute later, and the finished map is handed to AMScriptProcess.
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

class StartData_Collection implements Runnable{
 /**
  * Maps each resource id to its collector. A later put for the same id replaces the entry, but the
  * earlier collector stays scheduled.
  */
 public static HashMap resid_instance = new HashMap();
  public void run(){
    try{
      
      Thread.sleep(1000*60);
      long temp = 0;
      // wait at most 10 minutes for the monitor setup / EUM migration to finish
      while(!(Constants.confMonitorsSetupOver)&&!(EUMMigration.eumMigrationDone)) 
	  {
		try
		{
			Thread.sleep(1000);
			temp = temp + 1000;
			// temp grows by 1,000 ms per sleep, so the loop gives up once it passes 600,000, after
			// 601 sleeps. It also stops as soon as either flag turns true.
			if (temp > 10*60*1000)
			{
				break;
			}
		}catch(Exception exc){}
      }
	  // An interruption of the first one-minute sleep skips the wait loop and setMan_UnMan.
	  // Interruptions inside the loop are swallowed and the loop goes on.
	  DataCollectionControllerUtil.setMan_UnMan();
    }catch (InterruptedException ie){}
		try{
			System.out.println("Calling startDataColl==1");
			AMConnectionPool.getInstance();
			String funit = "";
			String dunit = "";
	  String query = "select resourceid,resourcename,type from AM_ManagedObject where type ='Script Monitor' or type='QENGINE' or type='Generic WMI' or type='file' or type='directory'";
	  AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();

	  ArrayList rows = handler.getRows(query);
	  System.out.println("the rows:"+rows);
	  for(int i=0;i<rows.size();i++){
		ArrayList row = (ArrayList)rows.get(i);
		String resourceid = (String)row.get(0);
		String resourcename = (String)row.get(1);
		String type = (String)row.get(2);
	  	System.out.println("Calling startDataColl==2");
		String updateUnit ="";
			
		// For every file or directory row the same unit update runs again and is also recorded
		// with EnterpriseUtil.addUpdateQueryToFile. A failure is printed, and the collector is
		// still created.
		if(type.equals("file")) {
			funit= AMAutomaticPortChanger.getFileUnit();
			updateUnit = "update AM_ATTRIBUTES set UNITS='"+funit+"' where ATTRIBUTEID=6010 or ATTRIBUTEID=6012";
			 try {
					AMConnectionPool.executeUpdateStmt(updateUnit);
					EnterpriseUtil.addUpdateQueryToFile(updateUnit);
				}catch(Exception ex)
				{
					ex.printStackTrace();
		        }
		} else if(type.equals("directory")) {
			 dunit = AMAutomaticPortChanger.getDirUnit();
			 updateUnit = "update AM_ATTRIBUTES set UNITS='"+dunit+"' where ATTRIBUTEID=6002 or ATTRIBUTEID=6013";
			 try {
						AMConnectionPool.executeUpdateStmt(updateUnit);
						EnterpriseUtil.addUpdateQueryToFile(updateUnit);
					}catch(Exception ex)
					{ 
						ex.printStackTrace();
			        }
		}
		AM_KeyValueDataCollector amkv = new AM_KeyValueDataCollector(resourceid,resourcename,type);
		if(amkv!=null){
		  resid_instance.put(resourceid,amkv);
		  Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv,System.currentTimeMillis()+(1000*60));
		}
	  }
	  System.out.println("Calling startDataColl==3");
	  String qry1 = "select resourceid,resourcename,type,BASETYPE,TYPEID,AMCREATED,DCCLASS,DCTYPE from AM_ManagedObject,AM_MONITOR_TYPES where BASETYPE='Script Monitor' and AM_ManagedObject.TYPE=AM_MONITOR_TYPES.TYPENAME";
	   rows = handler.getRows(qry1);
	  System.out.println("the rows:"+rows);
	  for(int i=0;i<rows.size();i++){
		ArrayList row = (ArrayList)rows.get(i);
		String resourceid = (String)row.get(0);
		String resourcename = (String)row.get(1);
		String type = (String)row.get(2);
		String basetype = (String)row.get(3);
		// TYPEID must be numeric. A parse failure jumps to the outer catch, which skips all
		// remaining collectors, including the group ones, and the AMScriptProcess hand-off.
		int baseid = Integer.parseInt((String)row.get(4));
		String amcreated = (String)row.get(5);
		String dcclass = (String)row.get(6);
		String dctype = (String)row.get(7);
	  	System.out.println("Calling startDataColl==4");
		Properties p = new Properties();
		System.out.println("The type====>"+type);
		p = DataCollectionControllerUtil.getAttributeProps(type);
		System.out.println("The Properties p====>"+p);
		AM_KeyValueDataCollector amkv = null;
		// AMCREATED "NO" selects the six-argument constructor; any other value also passes
		// AMCREATED, DCCLASS and DCTYPE.
		if(amcreated.equals("NO")){
		  amkv = new AM_KeyValueDataCollector(resourceid,resourcename,type,basetype,baseid,p);
		}
		else{
		  //system type monitor
		  amkv = new AM_KeyValueDataCollector(resourceid,resourcename,type,basetype,baseid,p,amcreated,dcclass,dctype);
		}
		if(amkv!=null){
		  resid_instance.put(resourceid,amkv);
		  // The two types tested here each get a dedicated scheduler, and every other type shares
		  // KeyValue_Monitor.
		  if(type!=null && type.equals("QueryMonitor")){
		    Scheduler.getScheduler("QueryMonitor").scheduleTask(amkv,System.currentTimeMillis()+(1000*60));
		  }
		  else if(type!=null && type.equals("WebsphereMQ")){
		    Scheduler.getScheduler("MQSeries").scheduleTask(amkv,System.currentTimeMillis()+(1000*60));
		  }else{
		  Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv,System.currentTimeMillis()+(1000*60));
		  }
		}
	  }
		System.out.println("Calling startDataColl :VCENTER");
		// Groups with GROUPTYPE 3 get a collector of type "vcenter", Xen resource pools (1013) one of
		// type "ResourcePool".
		String qry2 = "select mo.RESOURCEID, mo.RESOURCENAME, ha.GROUPTYPE from AM_ManagedObject as mo ,AM_HOLISTICAPPLICATION as ha where mo.RESOURCEID=ha.HAID and  ha.GROUPTYPE in (3,1013)";
		rows = handler.getRows(qry2);
		System.out.println("The rows for VCENTER:"+rows);
		for(int i=0;i<rows.size();i++){
		  ArrayList row = (ArrayList)rows.get(i);
		  String resourceid = (String)row.get(0);
		  String resourcename = (String)row.get(1);
		  AM_KeyValueDataCollector amkv = null;
		  amkv = new AM_KeyValueDataCollector(resourceid,resourcename,"1013".equals(String.valueOf(row.get(2))) ? "ResourcePool" : "vcenter");
		  if(amkv!=null){
		    resid_instance.put(resourceid,amkv);
		    Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv,System.currentTimeMillis()+(1000*60));
		  }
		}
		
	  // The assignment shares this map rather than copying it, so changes made through either
	  // field are seen through both.
	  AMScriptProcess.resid_instance =resid_instance;	
	}
	catch(Exception exc){
	  exc.printStackTrace();
	}
  }
  
}
