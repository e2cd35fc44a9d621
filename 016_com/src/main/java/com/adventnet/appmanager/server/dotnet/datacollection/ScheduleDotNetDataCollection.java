/*
 * Manages data collection for resources of type "DOTNET": scheduling it, checking credentials and
 * tearing it down. ScheduleDataCollection waits until the collect-data entry exists, stores the
 * credentials in AM_RESOURCECONFIG, sets the poll interval, marks the managed object with
 * DCSTARTED=2 and schedules collection. CheckAuthentication passes host and credentials to
 * DotNetDataCollector.checkExchange and turns its error message into a passed or failed result.
 * deleteDataCollection removes the collector entries, the child EAR rows, the performance and
 * app-stats rows, the topology object and the managed object, in that order.
 */
package com.adventnet.appmanager.server.dotnet.datacollection;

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

public class ScheduleDotNetDataCollection implements AMDCInf
{
	
	/**
	 * Hold the credentials from the latest CheckAuthentication call; each call overwrites them.
	 */
	private String UserName  = null;
	private String PassWord =null;
	public boolean ScheduleDataCollection(Properties props)
	{
			// pollinterval must be numeric, otherwise NumberFormatException propagates to the
			// caller.
			int poll = Integer.parseInt(props.getProperty("pollinterval")); 
			String username = props.getProperty("username");
			String password= props.getProperty("password");
			String name = props.getProperty("name") ;
			ApplnDataCollectionAPI api=(ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
			ResourceConfig col = null;
			// Polls every 300 ms until getCollectData returns an entry; each exception is logged
			// and the loop carries on.
			while(col == null)
			{
				try
				{
				Thread.sleep(300);
				col=(ResourceConfig)api.getCollectData(name,"DOTNET");
				}
				catch(Exception e)
				{
					AMLog.fatal("DotNet : Collect Data is not added for this resource:"+name, e);
				}
			}
		
			TopoAPI tapi=(TopoAPI)NmsUtil.getAPI("TopoAPI");
			InetService tomcatobject=null;
			try
			{
			// A failed topology lookup aborts scheduling with false before any database update.
			tomcatobject=(InetService)tapi.getByName(col.getResourceName());
			}
			catch(Exception e)
			{
				AMLog.fatal("DotNet : Datacollection scheduling failed for "+name, e);
				e.printStackTrace();
				return false;
			}
			
			AMConnectionPool.getInstance();
			
						// Backslashes in the username are doubled first and single quotes second,
						// e.g. a\b'c becomes a\\b''c. The password is passed through
						// DBQueryUtil.encode and placed into the statement without quotes of its
						// own.
						String updatequery="update AM_RESOURCECONFIG set USERNAME='"+username.replaceAll("\\\\","\\\\\\\\").replace("'","''")+"' , PASSWORD="+DBQueryUtil.encode(password)+" where RESOURCEID='"+col.getresourceID()+"'";
						try{
							AMConnectionPool.executeUpdateStmt(updatequery);
						}
						catch(Exception e)
			      		{
							AMLog.fatal("DotNet : Datacollection scheduling failed for "+name, e);
							e.printStackTrace();
							return false;
			      		}
						
			      		// Poll interval is applied to the handler's entry before DCSTARTED is set
			      		// and collection is scheduled.
			      		AMDataCollectionHandler.getInstance().updateCollectData(name, "DOTNET", poll, true);

						  try{
						AMConnectionPool.executeUpdateStmt("update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID='"+col.getresourceID()+"'");
						 // Fetched again after updateCollectData so that scheduling uses the
						 // updated entry.
						 CollectData col1=api.getCollectData(name,"DOTNET");
					      AMDataCollectionHandler.getInstance();
						AMDataCollectionHandler.scheduleDataCollection(col1,true);
						  }
						  catch(Exception e)
						     {
							  e.printStackTrace();
							  AMLog.fatal("DotNet : Datacollection scheduling failed for "+name, e);
							  return false;
						     }
						
						  AMLog.debug("DotNet : Datacollection scheduling completed for "+name);
						return true;

			
	} 
	
	public  Properties CheckAuthentication(Properties props)
	{
		Properties toreturn=new Properties();
		String host = props.getProperty("HOST");
		props.getProperty("PORT");
		UserName  = props.getProperty("username");
		PassWord = props.getProperty("password");
		String error = null;
		 
				Properties output=DotNetDataCollector.checkExchange(host,UserName,PassWord);
				error = output.getProperty("ErrorMsg");
				System.out.println("Inside CheckAuthntication is "+output);

				// A missing ErrorMsg counts as success.
				if(error == null)
				{
	                toreturn.setProperty("authentication", "passed");
	                toreturn.setProperty("error", "Monitoring Initiated Successfully.");
				}
				else
				{
					 toreturn.setProperty("authentication", "failed");
					 // Messages containing "Access is denied" are replaced with localized text;
					 // any other message is returned as it is.
					 if(error.indexOf("Access is denied") != -1)
					 {
						 toreturn.setProperty("error", FormatUtil.getString("am.webclient.dotnet.authenticationFailed.text"));
					 }
					 else
					 {
						toreturn.setProperty("error", error);  
					 }
				     
				}

		AMLog.debug("Exchange : Authentication check "+toreturn.getProperty("authentication")+" as "+toreturn.getProperty("error"));
		return toreturn; 
	}

	/**
	 * Returns false when no AM_ManagedObject row exists for the id; otherwise the result comes
	 * from DataCollectionControllerUtil.deleteMO.
	 */
	public boolean deleteDataCollection(int resourceid,Properties p)
	{
		TopoAPI tapi = null;
		AMConnectionPool.getInstance();

		String resourcename = p.getProperty("RESOURCENAME");
		String type = p.getProperty("RESOURCETYPE") ;
		String resourcedetails = "select * from AM_ManagedObject where RESOURCEID="+(resourceid);
		Vector v =new Vector();
		// Starts with the resource id; EAR ids are added later, so the app-stats delete and
		// deleteMO cover the resource and its EARs.
		v.add(String.valueOf(resourceid));
		ResultSet detailsRs = null;
				
		try
			{
				ResultSet rs      = AMConnectionPool.executeQueryStmt(resourcedetails);
				detailsRs = rs;
				if(rs.next())
				{
					// Database values replace the name and type passed in p.
					resourcename = rs.getString("RESOURCENAME");
					type = rs.getString("TYPE");
				}else{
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
			finally
			{
				try
				{
					if(detailsRs != null)
						detailsRs.close();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}

		try
		{
		tapi=(TopoAPI)NmsUtil.getAPI("TopoAPI");
		}
		catch(Exception e)
		{
		 e.printStackTrace();
		return false;
		}
				
		// Delete collect data
		try 
		{
			// Collector cleanup failures are only logged, and the deletion continues.
			new DotNetDataCollector();
			com.adventnet.appmanager.server.dotnet.datacollection.DotNetDataCollector.conftable.remove(resourcename);
			if(resourcename != null)
			{
					ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename,"DOTNET");
			}
		}
		catch (Exception e) {e.printStackTrace();}

		try
		{
			// EAR ids must be read before the AM_EAR rows are deleted below, or they would be
			// lost.
			ResultSet rs = AMConnectionPool.executeQueryStmt("select EARID  from AM_EAR where PARENTID="+resourceid);
			while(rs.next())
			{
					v.add(rs.getString("EARID"));
			}
			rs.close();
		}catch(Exception e){e.printStackTrace();}

		try
		{
		AMConnectionPool.executeUpdateStmt("delete from AM_EAR where PARENTID="+resourceid+"");
		AMConnectionPool.executeUpdateStmt("delete from AM_DOTNET_PERFORMANCE where RESOURCEID="+resourceid+"");
		// Condition is built over every id in v, e.g. the resource id plus each EAR id.
		AMConnectionPool.executeUpdateStmt("delete from AM_DOTNET_APPSTATS where "+DataCollectionControllerUtil.getCondition("RESOURCEID", v)+"");
		}
		catch(Exception e)
		{
		e.printStackTrace();
		}
					
	
		try
		{
		// Topology object is removed only if one exists for the name.
		InetService mo=(InetService)tapi.getByName(resourcename);
		if(mo!=null)
			tapi.deleteObject(mo,false,false);
		return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), v,true);
		}
		catch(Exception e)
		{
			 e.printStackTrace();
			 return false;
		}
		
	}
}
