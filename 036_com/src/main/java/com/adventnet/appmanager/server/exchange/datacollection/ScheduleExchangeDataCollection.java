/*
 * Sets up, checks and removes Exchange server monitoring. ScheduleDataCollection waits for the
 * resource's collect data, saves the role, credentials and service list to the database, updates
 * the poll interval and then schedules collection. CheckAuthentication probes the host through
 * ExchangeDataCollector.checkExchange and reports "passed" or "failed" with a message.
 * deleteDataCollection removes the resource, its statistics, its service row, its child resources
 * and its topology object, in that order. All SQL is built by joining strings, so text values are
 * escaped before they are placed in the queries.
 */
package com.adventnet.appmanager.server.exchange.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

public class ScheduleExchangeDataCollection implements AMDCInf
{
	/**
	 * Written only by CheckAuthentication; ScheduleDataCollection works from its own local copies
	 * taken from its Properties.
	 */
	private String UserName = null;        
        private String PassWord =null ;
        public boolean ScheduleDataCollection(Properties p)
        {                             
        	AMLog.debug("The properties for schedule the datacollection===>"+ p);
        	// A missing or non-numeric "pollinterval" throws NumberFormatException out of this
        	// method, because it is parsed outside any try block.
        	int poll = Integer.parseInt(p.getProperty("pollinterval"));
        	String username  =  p.getProperty("username");
        	String password = p.getProperty("password");
        	String name = p.getProperty("name");
        	String exchngRole = p.getProperty("role");
        	// The role is stored in the DATABASENAME column below, so "none" is written when no
        	// role is given.
        	if(exchngRole == null) {
        		exchngRole = "none";
        	}
          	ApplnDataCollectionAPI api = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");                        
            ResourceConfig col = null;
            ResultSet rs = null;
            // Polls every 300 ms until the collect data for this name exists; any exception ends
            // the wait and returns false.
            while(col == null)
            {
                try
                {
            			col = (ResourceConfig)api.getCollectData(name,"EXCHANGE");
            			Thread.sleep(300);
                }
                    catch(Exception e)
                    {
                       AMLog.fatal("Exchange : Collect Data is not added for this resource:"+name,e);
                       return false;
                    }
            }
            TopoAPI tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");                        
            InetService tomcatobject = null;
            
            try
            {
               // A failed topology lookup of the resource name stops scheduling with false before
               // anything is written to the database.
               tomcatobject = (InetService)tapi.getByName(col.getResourceName());                                            
            }
                catch(Exception e)
                {
                AMLog.fatal("Exchange : Datacollection scheduling failed for "+name,e);
                e.printStackTrace();
                return false;
                }
            String instance = null;

            // A null array stores "-"; otherwise the names are joined with commas, so {"A","B"}
            // becomes "A,B".
            String[] services = (String[])p.get("services");
            if(services == null){
                instance = "-";
            } else {
                for(int i = 0; i < services.length; i++) {
                    if(i == 0) {
                        instance = services[i];
                    } else {
                        instance = instance + "," +services[i];
                    }
                }
            }
            if(username != null && DBQueryUtil.getDBType().equals("mysql"))
                {
                    username = username.replaceAll("\\\\","\\\\\\\\");
                }
            // quote characters would otherwise end the SQL string literals below
            if(username != null)
                {
                    username = username.replace("'","''");
                }
            // The role cannot be null here because of the earlier default, so it is escaped
            // without a check.
            exchngRole = exchngRole.replace("'","''");
            if(instance != null)
                {
                    if(DBQueryUtil.getDBType().equals("mysql"))
                        {
                            instance = instance.replaceAll("\\\\","\\\\\\\\");
                        }
                    instance = instance.replace("'","''");
                }
            try
            {
				// The password is not quoted in the statement; the text returned by
				// DBQueryUtil.encode is placed as the column value as it is.
				String updatequery = "update AM_RESOURCECONFIG set DATABASENAME='"+exchngRole+"',USERNAME='"+username+"' , PASSWORD="+DBQueryUtil.encode(password)+" where RESOURCEID='"+col.getresourceID()+"'";
				AMConnectionPool.executeUpdateStmt(updatequery);
            }
                catch(Exception e)
                {
                AMLog.fatal("Exchange : Datacollection scheduling failed for "+name,e);
                e.printStackTrace();
                return false;
                }
            try
            {
            	// Keeps one AM_EXCHANGE_SERVICES row per resource: an existing row is updated and
            	// otherwise one is inserted; the finally block closes the result set either way.
            	String selectquery = "select SERVICES from AM_EXCHANGE_SERVICES where RESOURCEID="+col.getresourceID();
            	rs = AMConnectionPool.executeQueryStmt(selectquery);
            	if(rs.next()){
	            	selectquery = "update AM_EXCHANGE_SERVICES set SERVICES='"+instance+"' where RESOURCEID="+col.getresourceID();
	            	AMConnectionPool.executeUpdateStmt(selectquery);
            	} else {
		            selectquery = "insert into AM_EXCHANGE_SERVICES values ("+col.getresourceID()+",'"+instance+"')";
		            AMConnectionPool.executeUpdateStmt(selectquery);
            	}
            } catch(Exception e){
            	e.printStackTrace();
            	return false;
            } finally {
            	AMConnectionPool.closeStatement(rs);
            }

            // The poll interval is applied only after the configuration rows are saved.
            AMDataCollectionHandler.getInstance().updateCollectData(name,"EXCHANGE",poll,true);                                                        

            try
            {                                              
        			AMConnectionPool.executeUpdateStmt("update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID='"+col.getresourceID()+"'");
                    // Collect data is read again after updateCollectData instead of reusing col,
                    // and that fresh object is the one scheduled.
                    CollectData col1 = api.getCollectData(name,"EXCHANGE");
                    AMDataCollectionHandler.scheduleDataCollection(col1,true);   
                    AMLog.debug("Exchange : Datacollection scheduling completed for "+name);
                    return true;
            }
              catch(Exception e){
                e.printStackTrace();
                AMLog.fatal("Exchange : Datacollection scheduling failed for "+name,e);
                return false;
              }

        
        }

            /**
             * Returns "authentication" and "error" properties; PORT and version are only logged.
             */
            public Properties CheckAuthentication(Properties p){
              	Properties toreturn = new Properties();
              	String host = p.getProperty("HOST");
              	String port = p.getProperty("PORT");
              	UserName =  p.getProperty("username");
              	PassWord = p.getProperty("password");
              	String version = p.getProperty("version");
                AMLog.debug("Exchange : Version is "+version+" for Exchange Server running  in "+host+" : "+port);
                String error = null;
              	Properties output = ExchangeDataCollector.checkExchange(host,UserName,PassWord);
              	error = output.getProperty("ErrorMsg");
      	      	// A missing "ErrorMsg" from checkExchange is the only test for success.
      	      	if(error == null)
      	      	{
	                toreturn.setProperty("authentication","passed");
                    toreturn.setProperty("error","Monitoring Initiated Successfully.");
      	      	}      	         
     	     	else
       	     	{
      	            	toreturn.setProperty("authentication","failed");
      	            	// On failure the localized help-link text is appended to the error so it
      	            	// can be shown together.
      	            	toreturn.setProperty("error",error + FormatUtil.getString("am.webclient.exchangeserver.errormessagelink.txt"));
       	     	}
                AMLog.debug("Exchange : Authentication check "+toreturn.getProperty("authentication")+" as "+toreturn.getProperty("error"));
       	     	return toreturn;
            }

	/**
	 * Returns false if no AM_ManagedObject row matches the id and type, or if the lookups, the
	 * child cleanup or the final removal fail. Errors while stopping collection or deleting
	 * statistics are logged and the method goes on.
	 */
	public boolean deleteDataCollection(int resourceid,Properties p) {
		TopoAPI tapi = null;
		ResultSet rs=null;
		String resourcename = p.getProperty("RESOURCENAME");
		// Without a RESOURCETYPE property the resource is looked up as "Exchange-server".
		String type=(p.getProperty("RESOURCETYPE")!=null)?p.getProperty("RESOURCETYPE"):"Exchange-server";
		String resourcedetails="select * from AM_ManagedObject where TYPE='"+type.replace("'","''")+"' and RESOURCEID="+resourceid;
		try{
		rs=AMConnectionPool.executeQueryStmt(resourcedetails);
		if(rs.next())
		{
			// The name stored in the database replaces the RESOURCENAME passed in, and later steps
			// use that stored name.
			resourcename=rs.getString("RESOURCENAME");
			
		}
		else
			return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}

		try {
			tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}

		try {
			if(resourcename != null) {
				ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename,"EXCHANGE");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		try {
			AMConnectionPool.executeUpdateStmt("delete from AM_EXCHANGESTATS where RESOURCEID="+resourceid+"");
			AMConnectionPool.executeUpdateStmt("delete from AM_EXCHANGE_SERVICES where RESOURCEID="+resourceid+"");
		} catch(Exception e) {
			e.printStackTrace();
		}

		ResultSet mtacon = null;

		try {
			// Child resources are found through AM_PARENTCHILDMAPPER, and their statistics and
			// managed-object rows are deleted along with the parent's.
			String mtaconQuery = "select CHILDID from AM_PARENTCHILDMAPPER where PARENTID="+resourceid;
			mtacon = AMConnectionPool.executeQueryStmt(mtaconQuery);
			Vector tempVector = new Vector();
		   	while(mtacon.next())
		   	{
		  		String temp=mtacon.getString("CHILDID");
				tempVector.add(temp);
		   	}
		   	AMConnectionPool.executeUpdateStmt("delete from AM_EXCHANGESTATS where"+getCondition("RESOURCEID",tempVector));	
			AMConnectionPool.executeUpdateStmt("delete from AM_ManagedObject where"+getCondition("RESOURCEID",tempVector));
         	} catch(Exception e) {
            		e.printStackTrace();
            		return false;
       		} finally {
            		AMConnectionPool.closeStatement(mtacon);
         	}

		// The topology object is removed only if it is found, and the result of deleteMO on the
		// parent id becomes the method's result.
		try {
			InetService mo = (InetService)tapi.getByName(resourcename);
			if(mo != null) {
				tapi.deleteObject(mo, false, false);
			}
			Vector v=new Vector();
			v.add(String.valueOf(resourceid));
			return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true);
			} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Builds an "in" condition that always starts with -1, so an empty vector still gives valid
	 * SQL: RESOURCEID with {"10","11"} gives " RESOURCEID in ( -1,10,11)", and with none gives "
	 * RESOURCEID in ( -1)".
	 */
	public static String getCondition(String column,Vector v){

		     // The leading space is needed because callers join this straight after "where" with
		     // no space.
		     String condition=" " +column+" in ( -1";
		 	for(int i=0;i<v.size();i++){
      		  		condition=condition+","+v.get(i);
      			}
	      			condition = condition +")";

	          return condition;

		}


}
