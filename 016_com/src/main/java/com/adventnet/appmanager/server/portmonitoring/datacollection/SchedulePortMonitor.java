/*
 * Schedules and removes periodic port or TELNET collection for a named resource.
 * ScheduleDataCollection polls the collection API once a second until collect data exists for the
 * name, sets its poll interval and looks up the resource id in AM_ManagedObject. For types other
 * than "TELNET" it also saves command and search into AM_PORTCONFIG, then schedules collection.
 * deleteDataCollection reads the name and type from AM_ManagedObject, then removes the scheduled
 * collection, the topology object and the managed object. Any type other than "TELNET" maps to
 * "PORT" collect data and to "Port-Test" rows.
 */
package com.adventnet.appmanager.server.portmonitoring.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

public class SchedulePortMonitor implements AMDCInf {

        public Properties CheckAuthentication(Properties p)
        {

                // Always reports success without checking anything, and returns the same
                // Properties object it was given after changing it.
                p.setProperty("authentication","passed");      
                p.setProperty("error","Monitoring Initiated Successfully.");  
                return p;
        }

        // doubles single quotes so the value can be embedded in a SQL string literal
        private static String escapeQuotes(String value)
        {
                // Example: O'Brien becomes O''Brien, and null stays null.
                return value == null ? null : value.replace("'", "''");
        }


   /**
    * Needs name, pollinterval and resourceType, and for non-TELNET types also command and search;
    * resourceType is read before the try, so if it is missing the method throws instead of
    * returning false.
    */
   public boolean ScheduleDataCollection(Properties p) {

	    String name=p.getProperty("name");
        String pollinterval = p.getProperty("pollinterval");
        String type =p.getProperty("resourceType");
	    String command=null;
        String search=null;
        if(!type.equals("TELNET"))
	{
		command=p.getProperty("command");
        	search=p.getProperty("search");
	}
        AMConnectionPool conPool=AMConnectionPool.getInstance();
        try{
            ApplnDataCollectionAPI api = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
            CollectData data = null;
	      // An exception on the first fetch is ignored, and the loop below retries.
	      try
	      {
		  if( type.equals("TELNET"))
		        data = api.getCollectData(name,"TELNET");
	         else
		        data = api.getCollectData(name,"PORT");
	      }
	      catch(Exception e) {
	      }
	      // wait until the collect data for this resource is available
	      while(data==null)
	      {
	        	try
	        	{
			     if( type.equals("TELNET"))
		        	data = api.getCollectData(name,"TELNET");
	         	     else
		        	data = api.getCollectData(name,"PORT");      
                	}
                	catch(Exception e) {
				}
	      	        // The loop has no limit; an InterruptedException from sleep reaches the outer
	      	        // catch and returns false.
	      	        Thread.sleep(1000);
           }
	   // Stays -1 when no AM_ManagedObject row matches, and the update below then targets
	   // RESOURCEID '-1'.
	   int res=-1;
           String resid=null;
           if(type.equals("TELNET")){
		  // A non-numeric pollinterval throws NumberFormatException, which makes the method return
		  // false.
		  AMDataCollectionHandler.getInstance().updateCollectData(name,"TELNET",Integer.parseInt(pollinterval),true);
                   resid="select RESOURCEID from AM_ManagedObject where RESOURCENAME='"+escapeQuotes(name)+"' and TYPE='TELNET'";}
           else{
		  AMDataCollectionHandler.getInstance().updateCollectData(name,"PORT",Integer.parseInt(pollinterval),true);
                   resid="select RESOURCEID from AM_ManagedObject where RESOURCENAME='"+escapeQuotes(name)+"' and TYPE='Port-Test'";}
          ResultSet rs = AMConnectionPool.executeQueryStmt(resid);
          if(rs.next())
          {
           res=rs.getInt(1);
           }
          rs.close();
          String query=null;
          if(!type.equals("TELNET"))
          {
        	  query="update AM_PORTCONFIG set COMMAND='"+escapeQuotes(command)+"' , SEARCH='"+escapeQuotes(search)+"' where RESOURCEID='"+res+"'";
          	  AMConnectionPool.executeUpdateStmt(query);
          }
	      // Failures while scheduling are printed, and the method returns false.
	      try {
			  // Fetched again after the poll interval and config updates, not reused from the wait
			  // loop.
			  CollectData col1= null;
			  if(type.equals("TELNET"))
	        	col1 = api.getCollectData(name,"TELNET");
	          else
		        col1 = api.getCollectData(name,"PORT"); 
		      
		      ApplnDataCollectionHandler.getInstance().scheduleDataCollection(col1);
		  } catch (Exception e) {
		      e.printStackTrace();
		      return false;
		  }
	
          }
           catch (Exception ex) {
          ex.printStackTrace();
		  return false;
          }
          return true;
    }
        
        /**
         * Values read from the database replace the RESOURCENAME and resourceType properties; with
         * no matching row the method returns false before anything is deleted.
         */
        public boolean deleteDataCollection(int resourceid,Properties p)
        {
        TopoAPI tapi = null;

        AMConnectionPool conPool=AMConnectionPool.getInstance();
        // Holds the single id as a String, which is passed to deleteMO below.
        Vector v= new Vector();
        v.add(String.valueOf(resourceid));
        String resourcename=p.getProperty("RESOURCENAME");
	String type=p.getProperty("resourceType");
 
        // resourceid is an int, so only digits enter this query.
        String resourcedetails="select * from AM_ManagedObject where RESOURCEID="+resourceid;
        try
        {
                ResultSet rs=AMConnectionPool.executeQueryStmt(resourcedetails);
                if(rs.next())
                {
                        resourcename=rs.getString("RESOURCENAME");
			type=rs.getString("TYPE");
                }
                else
                {
                        rs.close();
                        return false;
                }
                if(rs != null)
                        rs.close();
        }
        catch(Exception e)
        {
                e.printStackTrace();
                return false;
        }
	    try
        {
		        tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
    	}
	    catch(Exception e)
    	{
		        e.printStackTrace();
		        return false;
    	}
	    // A failure here is only printed, and deletion goes on to the topology object and the
	    // managed object.
	    try {
        	    if(resourcename!=null){
                	if(type.equals("TELNET"))
                       		 ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename,"TELNET");
                	else
                        	ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename,"PORT");         
			 }
       	   } catch (Exception e) {
          		 e.printStackTrace();
          }
	    try {
			// Looks up the topology object by the name read from the database; if none is found,
			// only the managed object is deleted.
			InetService mo = (InetService)tapi.getByName(resourcename);
			if(mo != null)
        		{
				tapi.deleteObject(mo,false,false);
        		}
	    	// Returns what deleteMO reports, but any exception from the topology or MO deletion
	    	// yields false.
	    	return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true);
	    }
	    catch (Exception ex) {
                ex.printStackTrace();
                        return false;
          }
    	
        }
}
